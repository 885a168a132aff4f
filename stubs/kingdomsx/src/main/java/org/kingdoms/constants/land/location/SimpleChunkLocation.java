// Stand-in for KingdomsX's chunk location: a chunk of a world.
package org.kingdoms.constants.land.location;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public record SimpleChunkLocation(String world, int x, int z) {

    public static SimpleChunkLocation of(Location location) {
        return new SimpleChunkLocation(location.getWorld().getName(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    // The middle of the chunk, on its highest block.
    public Location getCenterLocation() {
        World bukkitWorld = Bukkit.getWorld(this.world);
        int blockX = this.x * 16 + 8;
        int blockZ = this.z * 16 + 8;
        return new Location(bukkitWorld, blockX, bukkitWorld.getHighestBlockYAt(blockX, blockZ) + 1, blockZ);
    }
}
