// Stand-in for PlotSquared 6's event: a player claims a plot.
package com.plotsquared.core.events;

import com.plotsquared.core.player.PlotPlayer;
import com.plotsquared.core.plot.Plot;

/**
 * Carries no event result here, unlike PlotSquared 6's cancellable event.
 */
public class PlayerClaimPlotEvent {

    private final PlotPlayer<?> player;
    private final Plot plot;

    public PlayerClaimPlotEvent(PlotPlayer<?> player, Plot plot) {
        this.player = player;
        this.plot = plot;
    }

    public PlotPlayer<?> getPlotPlayer() {
        return this.player;
    }

    public Plot getPlot() {
        return this.plot;
    }
}
