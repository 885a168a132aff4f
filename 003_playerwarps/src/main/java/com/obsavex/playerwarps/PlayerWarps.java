package com.obsavex.playerwarps;

import org.bukkit.plugin.Plugin;

/**
 * The main class named in plugin.yml.
 */
public final class PlayerWarps extends PlayerWarpsPlugin {

    public static volatile boolean converting;

    public static Plugin getMainInstance() {
        return getInstance();
    }
}
