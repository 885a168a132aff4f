// Stand-in for PlotSquared 4's event: a player claims a plot.
package com.github.intellectualsites.plotsquared.bukkit.events;

import com.github.intellectualsites.plotsquared.plot.object.Plot;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable here and has no auto flag, unlike PlotSquared 4's event.
 */
public class PlayerClaimPlotEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Plot plot;

    public PlayerClaimPlotEvent(Player player, Plot plot) {
        this.player = player;
        this.plot = plot;
    }

    public Player getPlayer() {
        return this.player;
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
