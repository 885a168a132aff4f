package com.obsavex.playerwarps.listeners.misc;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;

/**
 * Registered with the other listeners; nothing in the plug-in (no config key, caller or comment)
 * asks for portal handling, so it has no handler.
 */
public class WarpPortalListener extends PluginListener<PlayerWarpsImpl> {

    public WarpPortalListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        super(plugin, warpManager);
    }
}
