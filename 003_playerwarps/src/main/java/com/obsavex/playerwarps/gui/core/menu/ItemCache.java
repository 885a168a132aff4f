package com.obsavex.playerwarps.gui.core.menu;

import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.gui.base.InventoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A menu's layout: per slot a list of layers, each an item with its view requirements, plus
 * values stored per slot and for the whole layout.
 */
public class ItemCache implements InventoryView<ItemCache> {

    private final String name;
    private final String title;
    private final int size;
    private final Map<Integer, List<ItemStack>> items = new HashMap<>();
    private final Map<Integer, List<List<ClickRequirement>>> requirements = new HashMap<>();
    private final Map<Integer, Map<String, Object>> slotValues = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public ItemCache(String name, String title, int size) {
        this.name = name;
        this.title = title;
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Binds the built inventory to its holder; the items are written per viewer afterwards.
     */
    public void apply(Inventory target, MenuInventory holder) {
        holder.setInventory(target);
    }

    /**
     * Adds a layer to the slot. A null requirement list means the item is always shown.
     */
    public void put(int slot, ItemStack item, List<ClickRequirement> viewRequirements) {
        this.items.computeIfAbsent(slot, i -> new ArrayList<>()).add(item);
        this.requirements.computeIfAbsent(slot, i -> new ArrayList<>()).add(viewRequirements);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        this.put(slot, item, null);
    }

    public void putSlotValue(int slot, String key, Object value) {
        this.slotValues.computeIfAbsent(slot, i -> new HashMap<>()).put(key, value);
    }

    public Object getSlotValue(int slot, String key) {
        Map<String, Object> stored = this.slotValues.get(slot);
        return stored == null ? null : stored.get(key);
    }

    public void set(String key, Object value) {
        this.values.put(key, value);
    }

    @Override
    public Object getValue(String key, Object def) {
        return this.values.getOrDefault(key, def);
    }

    /**
     * The number of slots, each of which may hold layers.
     */
    public int getRowCount() {
        return this.size;
    }

    /**
     * The index of the slot's last layer, -1 when the slot is empty.
     */
    public int getLastIndex(int slot) {
        return this.items.getOrDefault(slot, new ArrayList<>()).size() - 1;
    }

    public ItemStack getItem(int slot, int layer) {
        List<ItemStack> layers = this.items.get(slot);
        return layers == null || layer < 0 || layer >= layers.size() ? null : layers.get(layer);
    }

    public List<ClickRequirement> getRequirements(int slot, int layer) {
        List<List<ClickRequirement>> layers = this.requirements.get(slot);
        return layers == null || layer < 0 || layer >= layers.size() ? null : layers.get(layer);
    }

    /**
     * Drops the player's stored requirement results, so the view requirements are checked again.
     */
    public void resetRequirements(UUID uuid) {
        this.requirements.values().forEach(layers -> layers.stream()
                .filter(list -> list != null)
                .forEach(list -> list.forEach(requirement -> requirement.reset(uuid))));
    }
}
