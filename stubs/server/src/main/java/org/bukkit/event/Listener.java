// Stand-in for the Bukkit server API (not served): a class holding event handler methods.
package org.bukkit.event;

public interface Listener {
}
