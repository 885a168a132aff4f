// Stand-in for squaremap's Bukkit adapter (not served by any registry): the Bukkit world of a map world.
package xyz.jpenilla.squaremap.api;

import org.bukkit.World;

public final class BukkitAdapter {

    public static World bukkitWorld(MapWorld mapWorld) {
        return mapWorld.world;
    }
}
