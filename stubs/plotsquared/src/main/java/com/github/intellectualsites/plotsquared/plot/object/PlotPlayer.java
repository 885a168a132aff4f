// Stand-in for PlotSquared 4's player: the plot they stand in.
package com.github.intellectualsites.plotsquared.plot.object;

import org.bukkit.Bukkit;

import java.util.UUID;

public class PlotPlayer {

    private final UUID uuid;

    public PlotPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public Plot getCurrentPlot() {
        org.bukkit.Location at = Bukkit.getPlayer(this.uuid).getLocation();
        return new Location(at.getWorld().getName(), at.getBlockX(), at.getBlockY(), at.getBlockZ(), 0, 0).getPlot();
    }
}
