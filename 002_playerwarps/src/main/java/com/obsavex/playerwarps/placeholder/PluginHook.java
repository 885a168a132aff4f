/*
 * Base for optional integrations: subclasses keep the plugin and a service object, report whether
 * they are available and enabled, and register themselves.
 */
package com.obsavex.playerwarps.placeholder;

import com.obsavex.playerwarps.PlayerWarpsPlugin;

public abstract class PluginHook<T> {

    public final PlayerWarpsPlugin plugin;
    public final T service;

    public PluginHook(PlayerWarpsPlugin plugin, T service) {
        this.plugin = plugin;
        this.service = service;
    }

    public abstract boolean isAvailable();
    public abstract boolean isEnabled();
    public abstract void register();
}
