package com.obsavex.playerwarps.listeners.misc;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;

public class WarpPortalListener extends PluginListener<PlayerWarpsImpl> {

    public WarpPortalListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        super(plugin, warpManager);
    }
}
