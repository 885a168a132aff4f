// Stand-in for the Bukkit server API (not served): game modes.
package org.bukkit;

public enum GameMode {
    CREATIVE
}
