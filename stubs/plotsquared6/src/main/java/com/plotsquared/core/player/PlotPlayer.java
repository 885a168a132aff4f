// Stand-in for PlotSquared 6's player: the plot they stand in.
package com.plotsquared.core.player;

import com.plotsquared.core.location.Location;
import com.plotsquared.core.plot.Plot;
import com.sk89q.worldedit.math.BlockVector3;
import org.bukkit.Bukkit;

import java.util.UUID;

public class PlotPlayer<P> {

    private final UUID uuid;

    public PlotPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Never null here; PlotSquared gives null when the player is off a plot.
     */
    public Plot getCurrentPlot() {
        org.bukkit.Location at = Bukkit.getPlayer(this.uuid).getLocation();
        return Location.at(at.getWorld().getName(), BlockVector3.at(at.getX(), at.getY(), at.getZ()), 0, 0).getPlot();
    }

    public UUID getUUID() {
        return this.uuid;
    }
}
