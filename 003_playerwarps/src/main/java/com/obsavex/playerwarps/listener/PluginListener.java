package com.obsavex.playerwarps.listener;

import com.obsavex.playerwarps.PlayerWarpsPlugin;

import org.bukkit.event.Listener;

/**
 * Base for this plugin's listeners, giving access to this plugin and a manager object under both
 * names its subclasses use.
 */
public abstract class PluginListener<T> implements Listener {

    protected final PlayerWarpsPlugin plugin;
    protected final T manager;
    protected final T warpManager;

    public PluginListener(PlayerWarpsPlugin plugin, T manager) {
        this.plugin = plugin;
        this.manager = manager;
        this.warpManager = manager;
    }
}
