// Stand-in for PlotSquared 6's event: a plot is deleted.
package com.plotsquared.core.events;

import com.plotsquared.core.plot.Plot;

public class PlotDeleteEvent {

    private final Plot plot;

    public PlotDeleteEvent(Plot plot) {
        this.plot = plot;
    }

    public Plot getPlot() {
        return this.plot;
    }
}
