// Stand-in for PlotSquared 4's location: a block of a world.
package com.github.intellectualsites.plotsquared.plot.object;

public class Location {

    private final String world;
    private final int x;
    private final int y;
    private final int z;

    public Location(String world, int x, int y, int z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Plot getPlot() {
        // Any block gives its chunk's plot; PlotSquared gives null outside plots.
        return Plot.PLOTS.computeIfAbsent(this.world + ":" + (this.x >> 4) + ":" + (this.z >> 4), key -> new Plot(this.world, this.x >> 4, this.z >> 4));
    }

    public String getWorld() {
        return this.world;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }
}
