// Stand-in for a Towny town block: one chunk of a town.
package com.palmergames.bukkit.towny.object;

import org.bukkit.Chunk;

public class TownBlock {

    public final Town town;
    private final int x;
    private final int z;

    public TownBlock(Town town, Chunk chunk) {
        this.town = town;
        this.x = chunk.getX();
        this.z = chunk.getZ();
    }

    public int getX() {
        return this.x;
    }

    public int getZ() {
        return this.z;
    }
}
