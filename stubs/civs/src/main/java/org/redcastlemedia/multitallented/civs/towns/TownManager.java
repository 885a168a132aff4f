// Stand-in for Civs' town manager: the towns, found by place.
package org.redcastlemedia.multitallented.civs.towns;

import org.bukkit.Chunk;
import org.bukkit.Location;

import java.util.HashMap;
import java.util.Map;

public class TownManager {

    private static final TownManager instance = new TownManager();
    public final Map<Chunk, Town> towns = new HashMap<>();

    public static TownManager getInstance() {
        return instance;
    }

    public Town getTownAt(Location location) {
        // Only the creation chunk matches, not Civs' town area.
        return this.towns.get(location.getChunk());
    }
}
