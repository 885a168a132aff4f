// Stand-in for the Bukkit server API (not served): sounds a plug-in may name.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
