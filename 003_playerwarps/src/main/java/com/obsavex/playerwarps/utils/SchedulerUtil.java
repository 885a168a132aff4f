package com.obsavex.playerwarps.utils;

import com.obsavex.playerwarps.PlayerWarpsPlugin;

import java.util.Date;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Timers on the main thread. The consumer gets its own task so it can cancel itself.
 */
public final class SchedulerUtil {

    private SchedulerUtil() {
    }

    public static void runTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    /**
     * Runs the task once at the given wall-clock time, or on the next tick when that time has
     * passed. The delay is counted in ticks of 50 ms.
     */
    public static void runAt(Runnable task, Date date) {
        long ticks = Math.max(0, (date.getTime() - System.currentTimeMillis()) / 50);
        Bukkit.getScheduler().runTaskLater(PlayerWarpsPlugin.getInstance(), task, ticks);
    }
}
