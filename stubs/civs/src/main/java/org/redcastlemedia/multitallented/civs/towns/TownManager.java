// Stand-in for Civs' town manager: the towns, found by place.
package org.redcastlemedia.multitallented.civs.towns;

import org.bukkit.Location;

import java.util.HashMap;
import java.util.Map;

public class TownManager {

    private static final TownManager instance = new TownManager();
    public final Map<String, Town> towns = new HashMap<>();

    public static TownManager getInstance() {
        return instance;
    }

    public static String key(Location location) {
        return location.getWorld().getName() + ":" + location.getChunk().getX() + ":" + location.getChunk().getZ();
    }

    public Town getTownAt(Location location) {
        return this.towns.get(key(location));
    }
}
