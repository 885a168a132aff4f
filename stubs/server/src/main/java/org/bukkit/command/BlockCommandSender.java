// Stand-in for the Bukkit server API (not served): a command block as sender.
package org.bukkit.command;

