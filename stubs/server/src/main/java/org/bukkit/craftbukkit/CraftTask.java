// Stand-in for the Bukkit server (not served): one task of the tick scheduler.
package org.bukkit.craftbukkit;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

class CraftTask implements BukkitTask, Runnable {

    final int id;
    final Plugin plugin;
    final boolean sync;
    final long period;
    long nextRun;
    volatile boolean cancelled;
    private final Runnable runnable;
    private final Consumer<? super BukkitTask> consumer;
    private final CraftScheduler scheduler;

    CraftTask(CraftScheduler scheduler, int id, Plugin plugin, Object task, boolean sync, long nextRun, long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.plugin = plugin;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
        if (task instanceof Runnable) {
            this.runnable = (Runnable) task;
            this.consumer = null;
        } else {
            @SuppressWarnings("unchecked")
            Consumer<? super BukkitTask> c = (Consumer<? super BukkitTask>) task;
            this.runnable = null;
            this.consumer = c;
        }
    }

    @Override
    public void run() {
        if (runnable != null) runnable.run();
        else consumer.accept(this);
    }

    boolean repeats() {
        return period > 0;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }
}
