package com.obsavex.playerwarps.api.expansion;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.PlayerWarpsAPI;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * An add-on built into the plug-in or loaded from a jar in the expansions folder. The registry
 * fills the fields before it checks isEnabled and loads it; jars need the no-arg constructor.
 */
public abstract class Expansion {

    public PlayerWarpsPlugin plugin;
    public PlayerWarpsAPI api;
    public ExpansionRegistry registry;
    /**
     * config.yml.
     */
    public FileConfiguration config;
    /**
     * expansions.yml.
     */
    public FileConfiguration expansionConfig;
    /**
     * True when registered in code, false when loaded from a jar.
     */
    public boolean integrated;

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract void onLoad();

    public void onUnload() {
    }

    public void load() {
        this.onLoad();
    }

    public void unload() {
        this.onUnload();
    }
}
