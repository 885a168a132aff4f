// Stand-in for the Bukkit server (not served): a player's inventory (36 storage, 4 armour, off hand).
package org.bukkit.craftbukkit;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {

    private volatile HumanEntity owner;
    private int heldSlot;

    CraftInventoryPlayer() {
        super(null, 41, "Player", InventoryType.PLAYER);
    }

    void setOwner(HumanEntity owner) {
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldSlot));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
