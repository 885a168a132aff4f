package com.obsavex.playerwarps;

/**
 * The main class named in plugin.yml.
 */
public final class PlayerWarps extends PlayerWarpsPlugin {

    public static volatile boolean converting;
}
