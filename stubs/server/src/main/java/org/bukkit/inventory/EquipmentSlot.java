// Stand-in for the Bukkit server API (not served): where an item is held or worn.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, CHEST, HEAD
}
