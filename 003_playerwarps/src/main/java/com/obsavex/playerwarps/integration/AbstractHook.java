/*
 * Base for optional integrations: each hook keeps the plugin and a service object, reports whether
 * its dependency is present and supported, and can register itself.
 */
package com.obsavex.playerwarps.integration;

import com.obsavex.playerwarps.PlayerWarpsPlugin;

public abstract class AbstractHook<T> {

    public final PlayerWarpsPlugin plugin;
    public final T service;

    public AbstractHook(PlayerWarpsPlugin plugin, T service) {
        this.plugin = plugin;
        this.service = service;
    }

    public abstract boolean isPresent();

    public abstract boolean isSupported();

    public abstract void register();
}
