// Stand-in for ASkyBlock's player cache: who owns the island at a place.
package com.wasteofplastic.askyblock;

import org.bukkit.Location;

import java.util.UUID;

public class PlayerCache {

    public UUID getPlayerFromIslandLocation(Location location) {
        Island island = ASkyBlockAPI.getInstance().getIslandAt(location);
        return island == null ? null : island.getOwner();
    }
}
