// Stand-in for PlotSquared 4's event: a plot is deleted.
package com.github.intellectualsites.plotsquared.bukkit.events;

import com.github.intellectualsites.plotsquared.plot.object.Plot;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlotDeleteEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Plot plot;

    public PlotDeleteEvent(Plot plot) {
        this.plot = plot;
    }

    public Plot getPlot() {
        return this.plot;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
