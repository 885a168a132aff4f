// Stand-in for the Bukkit server API (not served): what an inventory click does.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, 
    MOVE_TO_OTHER_INVENTORY, 
    CLONE_STACK, UNKNOWN
}
