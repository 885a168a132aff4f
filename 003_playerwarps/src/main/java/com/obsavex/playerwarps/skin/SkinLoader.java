package com.obsavex.playerwarps.skin;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.obsavex.playerwarps.gui.core.skull.SkullCache;

import java.util.UUID;

import net.skinsrestorer.api.SkinsRestorerAPI;
import net.skinsrestorer.api.property.IProperty;

/*
This class is a custom skin loader for SkinsRestorer.
*/
public class SkinLoader {

    /**
     * Stays null when SkinsRestorer is absent or fails to start, and cacheSkin then does nothing.
     */
    private static SkinsRestorerAPI api;

    static { // Try to get the API
        // Throwable is caught so that a missing SkinsRestorer class cannot stop this class from
        // loading.
        try {
            api = SkinsRestorerAPI.getApi();
        } catch (Throwable ignored) {
        }
    }

    /*
    This method caches the skin of a player.
     */
    public static void cacheSkin(UUID uuid) {
        if (api == null) return;
        IProperty skinProperty = api.getProfile(String.valueOf(uuid));
        if (skinProperty == null) return;
        // The profile is built with no name, because only the UUID and the texture value are
        // needed for the skull cache.
        GameProfile profile = new GameProfile(uuid, null);
        profile.getProperties().putAll(new PropertyMap() {{
            this.put("textures", new Property("textures", skinProperty.getValue()));
        }});
        // The profile is keyed by the player's UUID and replaces any earlier entry for that
        // player.
        SkullCache.profiles.put(profile.getId(), profile);
    }
}
