package com.obsavex.playerwarps;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs add-on tasks on the server's scheduler, on behalf of the plug-in.
 */
public class PluginScheduler {

    private final Plugin plugin;

    public PluginScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs the task on the main thread on the next tick.
     */
    public void runTask(Runnable task) {
        Bukkit.getScheduler().runTask(this.plugin, task);
    }
}
