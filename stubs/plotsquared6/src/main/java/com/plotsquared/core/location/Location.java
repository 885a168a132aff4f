// Stand-in for PlotSquared 6's location: a block of a world.
package com.plotsquared.core.location;

import com.plotsquared.core.plot.Plot;
import com.sk89q.worldedit.math.BlockVector3;

public class Location {

    private final String world;
    private final BlockVector3 position;

    private Location(String world, BlockVector3 position) {
        this.world = world;
        this.position = position;
    }

    public static Location at(String world, BlockVector3 position, float yaw, float pitch) {
        return new Location(world, position);
    }

    public Plot getPlot() {
        // Any block gives its chunk's plot; PlotSquared returns null outside plots.
        return Plot.of(this.world, getX() >> 4, getZ() >> 4);
    }

    public String getWorldName() {
        return this.world;
    }

    public int getX() {
        return this.position.getX();
    }

    public int getY() {
        return this.position.getY();
    }

    public int getZ() {
        return this.position.getZ();
    }
}
