package com.obsavex.playerwarps.gui.core.menu;

import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.base.InventoryView;
import com.obsavex.playerwarps.gui.core.util.SkullTextures;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * One open menu: the holder of the Bukkit inventory a player sees, tied to the menu that built it.
 */
public class MenuInventory implements InventoryHolder, InventoryView<MenuInventory> {

    private final GuiManager manager;
    private final GuiElement menu;
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private Inventory inventory;
    private String title;

    public MenuInventory(GuiManager manager, GuiElement menu) {
        this.manager = manager;
        this.menu = menu;
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSize() {
        return this.inventory.getSize();
    }

    public ItemStack[] getContents() {
        return this.inventory.getContents();
    }

    /**
     * Skull icons recorded in SkullCache get their owner's skin on the way in.
     */
    @Override
    public void setItem(int slot, ItemStack item) {
        this.inventory.setItem(slot, SkullTextures.apply(item));
    }

    public void setValue(String key, Object value) {
        this.values.put(key, value);
    }

    @Override
    public Object getValue(String key, Object def) {
        return this.values.getOrDefault(key, def);
    }

    public GuiElement getMenu() {
        return this.menu;
    }

    /**
     * Sends the changed contents to the viewer, then hands the inventory to after when given.
     */
    public void refresh(Player player, Consumer<Inventory> after) {
        player.updateInventory();
        if (after != null) after.accept(this.inventory);
    }
}
