// Stand-in for the Bukkit server API (not served): a row-based container of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Material;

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

    boolean contains(Material material);

    boolean contains(ItemStack item);

    boolean contains(Material material, int amount);

    boolean contains(ItemStack item, int amount);

    HashMap<Integer, ? extends ItemStack> all(Material material);

    HashMap<Integer, ? extends ItemStack> all(ItemStack item);

    int first(Material material);

    int first(ItemStack item);

    boolean isEmpty();

    void remove(Material material);

    void remove(ItemStack item);

    InventoryHolder getHolder();

    @Override
    ListIterator<ItemStack> iterator();
}
