package com.obsavex.playerwarps.gui.base;

import org.bukkit.inventory.ItemStack;

/**
 * What menu helpers write items into: an open MenuInventory or a menu's ItemCache.
 */
public interface InventoryView<T> {

    String getTitle();

    Object getValue(String key, Object def);

    void setItem(int slot, ItemStack item);
}
