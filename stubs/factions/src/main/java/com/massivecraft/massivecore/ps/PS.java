// Stand-in for MassiveCore's PS (position), as Factions uses it: a world and a chunk.
package com.massivecraft.massivecore.ps;

import org.bukkit.Location;

public record PS(String world, int chunkX, int chunkZ) {

    public static PS valueOf(Location location) {
        return new PS(location.getWorld().getName(), location.getChunk().getX(), location.getChunk().getZ());
    }
}
