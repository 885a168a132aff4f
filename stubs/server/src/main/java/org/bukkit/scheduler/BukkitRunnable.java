// Stand-in for the Bukkit server API (not served): a runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;

