package com.obsavex.playerwarps;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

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

    /**
     * Runs the task off the main thread.
     */
    public void runTaskAsync(Consumer<BukkitTask> task) {
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, task);
    }

    /**
     * Runs the task where the location's region is handled: on this server, the main thread.
     */
    public void runTaskAtLocation(Location location, Consumer<BukkitTask> task) {
        Bukkit.getScheduler().runTask(this.plugin, task);
    }
}
