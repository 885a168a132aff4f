// Stand-in for the Bukkit server API (not served): a row-based container of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;

public interface Inventory extends Iterable<ItemStack> {

    int getSize();

    int getMaxStackSize();

    void setMaxStackSize(int size);

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

    HashMap<Integer, ItemStack> removeItem(ItemStack... items) throws IllegalArgumentException;

    ItemStack[] getContents();

    void setContents(ItemStack[] items) throws IllegalArgumentException;

    InventoryHolder getHolder();

    @Override
    ListIterator<ItemStack> iterator();
}
