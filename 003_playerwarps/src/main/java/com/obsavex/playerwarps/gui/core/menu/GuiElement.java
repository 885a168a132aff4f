package com.obsavex.playerwarps.gui.core.menu;

import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.core.handler.GuiHook;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of every menu: a layout (the cache) of the given rows and title, opened as a new
 * MenuInventory per viewer. Subclasses handle clicks and closes.
 */
public abstract class GuiElement {

    /**
     * Players whose current menu is being replaced by another; their close event is a switch.
     */
    private static final Set<UUID> switchingPlayers = ConcurrentHashMap.newKeySet();
    protected final GuiManager manager;
    protected final JavaPlugin plugin;
    protected final ItemCache cache;
    protected final String title, defaultTitle, menuTitle;

    protected GuiElement(int rows, String title, GuiManager manager) {
        this.manager = manager;
        this.plugin = manager.getPlugin();
        this.title = this.defaultTitle = this.menuTitle = title;
        this.cache = new ItemCache(this.getClass().getSimpleName(), title, rows * 9);
    }

    public abstract void onOpen();

    public abstract boolean isOpenable();

    public boolean isEnabled() {
        return this.isOpenable();
    }

    /**
     * Registers the menu with its manager, which runs onOpen.
     */
    public void enable() {
        this.manager.registerFeature(this);
    }

    public MenuInventory open(Player player) {
        return this.open(player, null, null);
    }

    public MenuInventory show(Player player) {
        return this.open(player);
    }

    public MenuInventory open(Player player, Consumer<Inventory> after, Function<String, String> title) {
        return this.openMenu(player, after, title);
    }

    /**
     * Builds a new inventory from the layout, titled by title applied to the layout title, and
     * shows it on the main thread. The inventory is returned at once so items can still be set.
     */
    public MenuInventory openMenu(Player player, Consumer<Inventory> after, Function<String, String> title) {
        MenuInventory inventory = this.createInventory(title);
        this.showMenu(player, inventory, after);
        return inventory;
    }

    protected MenuInventory createInventory(Function<String, String> title) {
        String name = title == null ? this.cache.getTitle() : title.apply(this.cache.getTitle());
        MenuInventory inventory = this.manager.createGuiWithTitle(this.cache, s -> name, this);
        inventory.setTitle(name);
        return inventory;
    }

    protected void showMenu(Player player, MenuInventory inventory, Consumer<Inventory> after) {
        Runnable task = () -> {
            Consumer<GuiHook.Context> before = this.manager.getRegistry().get(GuiHook.MENU_OPEN_BEFORE);
            if (before != null) before.accept(new GuiHook.Context(player, inventory, null));
            // The close event of the menu being replaced fires inside openInventory.
            switchingPlayers.add(player.getUniqueId());
            try {
                player.openInventory(inventory.getInventory());
            } finally {
                switchingPlayers.remove(player.getUniqueId());
            }
            if (after != null) after.accept(inventory.getInventory());
            Consumer<GuiHook.Context> opened = this.manager.getRegistry().get(GuiHook.MENU_OPEN_AFTER);
            if (opened != null) opened.accept(new GuiHook.Context(player, inventory, null));
        };
        if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(this.plugin, task);
        }
    }

    /**
     * Returns true when the click was handled.
     */
    public boolean onClick(InventoryClickEvent event, MenuInventory inventory) {
        return false;
    }

    public boolean onClose(InventoryCloseEvent event, MenuInventory inventory) {
        return false;
    }

    public Collection<UUID> getSwitchingPlayers() {
        return switchingPlayers;
    }
}
