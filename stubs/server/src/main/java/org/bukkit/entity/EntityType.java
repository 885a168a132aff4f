// Stand-in for the Bukkit server API (not served): entity kinds (players and dropped items only).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, UNKNOWN
}
