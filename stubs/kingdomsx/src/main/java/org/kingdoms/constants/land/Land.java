// Stand-in for KingdomsX's land: a claimed chunk, the kingdom holding it and the player who claimed it.
package org.kingdoms.constants.land;

import org.bukkit.Location;
import org.kingdoms.constants.kingdom.Kingdom;
import org.kingdoms.constants.land.location.SimpleChunkLocation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Land {

    public static final Map<SimpleChunkLocation, Land> LANDS = new ConcurrentHashMap<>();

    private final Kingdom kingdom;
    private final UUID claimedBy;
    private final SimpleChunkLocation location;

    public Land(Kingdom kingdom, UUID claimedBy, SimpleChunkLocation location) {
        this.kingdom = kingdom;
        this.claimedBy = claimedBy;
        this.location = location;
    }

    public static Land getLand(Location location) {
        return LANDS.get(SimpleChunkLocation.of(location));
    }

    public Kingdom getKingdom() {
        return this.kingdom;
    }

    public UUID getClaimedBy() {
        return this.claimedBy;
    }

    public SimpleChunkLocation getLocation() {
        return this.location;
    }
}
