package com.obsavex.playerwarps.gui.core.skull;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Skull owners of built icons, keyed by the icon's hash code, and skin profiles by player UUID.
 */
public final class SkullCache {

    public static final Map<Integer, SkullOwner> skullOwners = new ConcurrentHashMap<>();
    public static final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

    private SkullCache() {
    }

    public static final class SkullOwner {

        private final UUID uuid;
        private final String name;

        public SkullOwner(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        public UUID getUuid() {
            return this.uuid;
        }

        public String getName() {
            return this.name;
        }
    }
}
