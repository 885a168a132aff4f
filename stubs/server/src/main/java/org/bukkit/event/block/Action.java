// Stand-in for the Bukkit server API (not served): how a player interacts.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK;
}
