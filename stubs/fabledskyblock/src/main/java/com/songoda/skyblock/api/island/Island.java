// Stand-in for FabledSkyBlock's island: its owner, the roles of its players, its location and whether it is loaded.
package com.songoda.skyblock.api.island;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Island {

    private final UUID owner;
    final Location center;
    private final Map<UUID, IslandRole> roles = new HashMap<>();
    private boolean loaded = true;

    public Island(UUID owner, Location center) {
        this.owner = owner;
        this.center = center;
        this.roles.put(owner, IslandRole.OWNER);
    }

    public UUID getOwnerUUID() {
        return this.owner;
    }

    public IslandRole getRole(Player player) {
        return this.roles.get(player.getUniqueId());
    }

    /**
     * Both arguments are ignored here; FabledSkyBlock gives a location for each world and
     * environment.
     */
    public Location getLocation(IslandWorld world, IslandEnvironment environment) {
        return this.center;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void load() {
        this.loaded = true;
    }
}
