// Stand-in for the Bukkit server (not served): a dropped item lying in a world.
package org.bukkit.craftbukkit;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {

    private final UUID uuid = UUID.randomUUID();
    private final CraftWorld world;
    private ItemStack stack;

    CraftItem(CraftServer server, CraftWorld world, Location location, ItemStack stack) {
        super(server, location, new CraftPersistentDataContainer());
        this.world = world;
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() {
        // Gives a copy, so changes leave the dropped item unchanged, where the server's stack
        // mirrors the entity.
        return stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return "Item";
    }

    @Override
    public void remove() {
        super.remove();
        world.removeItem(this);
    }
}
