// Stand-in for Lands' API: the land of each claimed chunk.
package me.angeschossen.lands.api;

import me.angeschossen.lands.api.land.Area;
import me.angeschossen.lands.api.land.Land;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LandsIntegration {

    public static final Map<String, Land> LANDS = new ConcurrentHashMap<>();

    public static LandsIntegration of(Plugin plugin) {
        return new LandsIntegration();
    }

    public static String key(Location location) {
        return location.getWorld().getName() + ":" + (location.getBlockX() >> 4) + ":" + (location.getBlockZ() >> 4);
    }

    public Area getUnloadedArea(Location location) {
        return LANDS.get(key(location));
    }
}
