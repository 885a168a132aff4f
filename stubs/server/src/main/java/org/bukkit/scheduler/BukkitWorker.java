// Stand-in for the Bukkit server API (not served): a thread running an async task.
package org.bukkit.scheduler;

