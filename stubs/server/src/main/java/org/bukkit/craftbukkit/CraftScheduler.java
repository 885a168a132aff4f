// Stand-in for the Bukkit server (not served): a tick scheduler driven by the console thread.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the main (console) thread when the server pumps; async tasks run on a
 * thread pool. Time advances only through {@link #tick()}.
 */
public class CraftScheduler implements BukkitScheduler {

    private final CraftServer server;
    private final Object lock = new Object();
    private final List<CraftTask> pending = new ArrayList<>();
    private final List<CraftTask> runningAsync = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger asyncJobs = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    CraftScheduler(CraftServer server) {
        this.server = server;
    }

    // ---- scheduling

    private CraftTask schedule(Plugin plugin, Object task, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (task == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        if (delay < 0L) delay = 0L;
        if (period == 0L) period = 1L;
        else if (period < -1L) period = -1L;
        CraftTask craftTask = new CraftTask(this, ids.getAndIncrement(), plugin, task, sync, currentTick + delay, period);
        // An async task with no delay goes to the pool at once, while CraftBukkit queues it until
        // the next tick's heartbeat.
        if (!sync && delay == 0L) {
            submitAsync(craftTask);
        } else {
            synchronized (lock) {
                pending.add(craftTask);
                lock.notifyAll();
            }
        }
        return craftTask;
    }

    private void submitAsync(CraftTask task) {
        synchronized (lock) {
            if (task.repeats()) {
                task.nextRun = currentTick + task.period;
                pending.add(task);
            }
            runningAsync.add(task);
        }
        runAsyncJob(() -> {
            try {
                if (!task.cancelled) task.run();
            } catch (Throwable t) {
                logTaskError(task, t);
            } finally {
                synchronized (lock) {
                    runningAsync.remove(task);
                }
            }
        });
    }

    /** Runs a job off the main thread; the server waits for it like for an async task. */
    void runAsyncJob(Runnable job) {
        asyncJobs.incrementAndGet();
        pool.execute(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Error in async job", t);
            } finally {
                asyncJobs.decrementAndGet();
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });
    }

    private void logTaskError(CraftTask task, Throwable t) {
        server.getLogger().log(Level.WARNING, "Plugin " + task.plugin.getDescription().getFullName()
                + " generated an exception while executing task " + task.id, t);
    }

    // ---- driving (main thread)

    /** Advances the clock by one tick. */
    void tick() {
        currentTick++;
    }

    /**
     * Runs the sync tasks that are due and hands due async tasks to the pool. Returns whether
     * anything was run or handed on.
     */
    boolean runDueTasks() {
        List<CraftTask> due = new ArrayList<>();
        synchronized (lock) {
            for (CraftTask task : pending) {
                // A sync task scheduled with no delay while this pass runs is due at once, so the
                // settle loop runs it within the same tick, while a server runs it at the next
                // tick.
                if (!task.cancelled && task.nextRun <= currentTick) due.add(task);
            }
            pending.removeIf(t -> t.cancelled || t.nextRun <= currentTick);
        }
        if (due.isEmpty()) return false;
        due.sort(Comparator.comparingLong((CraftTask t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (CraftTask task : due) {
            if (task.cancelled) continue;
            if (!task.sync) {
                submitAsync(task);
                continue;
            }
            if (task.repeats()) {
                synchronized (lock) {
                    task.nextRun = currentTick + task.period;
                    pending.add(task);
                }
            }
            try {
                task.run();
            } catch (Throwable t) {
                logTaskError(task, t);
            }
        }
        return true;
    }

    boolean hasDueTasks() {
        synchronized (lock) {
            for (CraftTask task : pending) {
                if (!task.cancelled && task.nextRun <= currentTick) return true;
            }
            return false;
        }
    }

    boolean asyncBusy() {
        return asyncJobs.get() > 0;
    }

    void awaitChange(long millis) {
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void shutdown() {
        synchronized (lock) {
            for (CraftTask task : pending) task.cancelled = true;
            pending.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
    }

    // ---- BukkitScheduler

    @Override
    public void cancelTask(int taskId) {
        synchronized (lock) {
            for (CraftTask task : pending) if (task.id == taskId) task.cancelled = true;
            for (CraftTask task : runningAsync) if (task.id == taskId) task.cancelled = true;
            pending.removeIf(t -> t.id == taskId);
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (lock) {
            for (CraftTask task : pending) if (task.plugin == plugin) task.cancelled = true;
            for (CraftTask task : runningAsync) if (task.plugin == plugin) task.cancelled = true;
            pending.removeIf(t -> t.plugin == plugin);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0L, -1L);
    }

    @Override
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task, true, 0L, -1L);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0L, -1L);
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task, false, 0L, -1L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1L);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1L);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, true, delay, period);
    }
}
