// Stand-in for Lands' API: the land of each claimed chunk.
package me.angeschossen.lands.api;

import me.angeschossen.lands.api.land.Area;
import me.angeschossen.lands.api.land.Land;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LandsIntegration {

    public static final Map<Chunk, Land> LANDS = new ConcurrentHashMap<>();

    public static LandsIntegration of(Plugin plugin) {
        return new LandsIntegration();
    }

    public Area getUnloadedArea(Location location) {
        // getChunk loads the chunk; Lands answers without loading it.
        return LANDS.get(location.getChunk());
    }
}
