// Stand-in for the Bukkit server API (not served): a player drags items across slots.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Map<Integer, ItemStack> addedItems;
    private final Set<Integer> containerSlots;
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    /**
     * Unlike Bukkit, oldCursor and slots are not null-checked, and containerSlots is stored as
     * passed rather than derived.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, Map<Integer, ItemStack> slots, Set<Integer> containerSlots) {
        super(what);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = slots;
        this.containerSlots = containerSlots;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
