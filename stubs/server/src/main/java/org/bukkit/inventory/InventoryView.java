// Stand-in for the Bukkit server API (not served): what a player sees while an inventory is open.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {

    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot == -1) return null;
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) return getTopInventory();
        return rawSlot - topSize < 36 ? getBottomInventory() : null;
    }

    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) return rawSlot;
        int slot = rawSlot - topSize;
        // the bottom view shows the storage rows first and the hotbar last
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public void close() {
        getPlayer().closeInventory();
    }
}
