// Stand-in for PlotSquared 6's API: wraps players and registers listeners on the plug-in's event bus.
package com.plotsquared.core;

import com.plotsquared.bukkit.BukkitPlatform;
import com.plotsquared.core.player.PlotPlayer;

import java.util.UUID;

public class PlotAPI {

    public PlotPlayer<?> wrapPlayer(UUID uuid) {
        return new PlotPlayer<>(uuid);
    }

    public void registerListener(Object listener) {
        BukkitPlatform.EVENTS.register(listener);
    }
}
