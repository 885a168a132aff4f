// Stand-in for the Bukkit server API (not served): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    int getTaskId();

    boolean isCancelled();

    void cancel();
}
