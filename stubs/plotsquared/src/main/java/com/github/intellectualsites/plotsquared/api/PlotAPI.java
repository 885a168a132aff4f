// Stand-in for PlotSquared 4's API: wraps players.
package com.github.intellectualsites.plotsquared.api;

import com.github.intellectualsites.plotsquared.plot.object.PlotPlayer;

import java.util.UUID;

public class PlotAPI {

    public PlotPlayer wrapPlayer(UUID uuid) {
        return new PlotPlayer(uuid);
    }
}
