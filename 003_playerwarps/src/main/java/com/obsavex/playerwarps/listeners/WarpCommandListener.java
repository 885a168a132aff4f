package com.obsavex.playerwarps.listeners;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;

/**
 * Registered with the other listeners; commands run through the registered command objects, so
 * it has no handler.
 */
public class WarpCommandListener extends PluginListener<PlayerWarpsImpl> {

    public WarpCommandListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        super(plugin, warpManager);
    }
}
