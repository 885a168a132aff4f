/*
 * Creates and tracks the plugin's menu inventories. Each construction registers a GuiListener and
 * becomes the static instance returned by getInstance, which the config menus rely on. Every
 * inventory it builds, whether from rows and a title or from an ItemCache layout, gets the same
 * unusual max stack size, and isManagedInventory recognises menus by that value alone. It also
 * records which players have a menu open and keeps registered features for lookup by class.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.gui.core.menu.GuiElement;
import com.obsavex.playerwarps.gui.core.menu.ItemCache;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.registry.GuiRegistry;
import com.obsavex.playerwarps.gui.listener.GuiListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class GuiManager {

    private final JavaPlugin plugin;
    // a per-instance stack size that marks inventories created by this manager
    private final int maxStackSize;
    private final List<MenuInventory> guis = new ArrayList<>();
    private final List<GuiElement> features = new ArrayList<>();
    private final List<UUID> openGuis = new ArrayList<>();
    private final GuiRegistry registry;
    private static GuiManager instance;

    public GuiManager(JavaPlugin plugin) {
        instance = this;
        this.plugin = plugin;
        this.registry = new GuiRegistry();
        Bukkit.getPluginManager().registerEvents(new GuiListener(this), plugin);
        // The value is at least 64 plus the length of the plugin name, and it varies per run. For
        // an 11-character name and a draw of 250 it is 325, so ordinary inventories left at the
        // default of 64 do not match.
        this.maxStackSize = 64 + plugin.getName().length() + new Random().nextInt(1000);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public static GuiManager getInstance() {
        return instance;
    }

    public List<MenuInventory> getGuis() {
        return guis;
    }

    public GuiRegistry getRegistry() {
        return registry;
    }

    public MenuInventory createGui(int rows, String title) {
        return createGui(rows, title, null);
    }

    public MenuInventory createGuiFromLayout(ItemCache layout) {
        return createGuiFromLayout(layout, (GuiElement) null);
    }

    public MenuInventory createGuiWithTitle(ItemCache layout,
            Function<String, String> titleSupplier) {
        return createGuiWithTitle(layout, titleSupplier, null);
    }

    public MenuInventory createGuiWithTitle(ItemCache layout,
            Function<String, String> titleSupplier, GuiElement feature) {

        MenuInventory menuInventory = new MenuInventory(this, feature);
        // Without a supplier the layout's title is used as is. With one, the supplier receives
        // that title and its result is shown instead.
        String title = titleSupplier == null ? layout.getTitle() :
                titleSupplier.apply(layout.getTitle());

        Inventory build = Bukkit.createInventory(menuInventory, layout.getSize(), title);
        build.setMaxStackSize(this.maxStackSize);
        layout.apply(build, menuInventory);
        return menuInventory;
    }

    public Inventory buildInventory(MenuInventory menuInventory) {

        Inventory build = Bukkit.createInventory(menuInventory, menuInventory.getSize(),
                menuInventory.getTitle());
        // Copies the MenuInventory's current contents into a fresh Bukkit inventory that carries
        // the marker stack size.
        build.setContents(menuInventory.getContents());
        build.setMaxStackSize(this.maxStackSize);
        return build;
    }

    public boolean hasOpenGui(UUID playerUUID) {
        return this.openGuis.contains(playerUUID);
    }

    public boolean isManagedInventory(Inventory inventory) {
        return inventory.getMaxStackSize() == this.maxStackSize;
    }

    /**
     * A null gui removes the player's open-menu record and returns null. Otherwise the player is
     * added and the same gui is returned, so callers can use the result directly.
     */
    public MenuInventory setOpenGui(UUID playerUUID, MenuInventory gui) {
        if (gui == null) {
            this.openGuis.remove(playerUUID);
            return null;
        }
        this.openGuis.add(playerUUID);
        return gui;
    }

    public void registerFeature(GuiElement feature) {
        this.features.add(feature);
        feature.onOpen();
    }

    /**
     * Matches only the exact runtime class, so subclasses of clazz are not found. Returns the
     * first matching feature registered, or null.
     */
    public <T extends GuiElement> T getFeature(Class<T> clazz) {
        return (T) this.features.stream()
                .filter(f -> f.getClass().equals(clazz))
                .map(f -> f)
                .findFirst().orElse(null);
    }

    public MenuInventory createGuiFromLayout(ItemCache layout, GuiElement feature) {
        return createGuiWithTitle(layout, null, feature);
    }

    public MenuInventory createGui(int rows, String title, GuiElement feature) {
        MenuInventory menuInventory = new MenuInventory(this, feature);
        // Uses rows * 9 slots, so 3 rows make a 27-slot inventory. The title is also stored on the
        // MenuInventory.
        menuInventory.setInventory(Bukkit.createInventory(menuInventory, rows * 9, title));
        menuInventory.getInventory().setMaxStackSize(this.maxStackSize);
        menuInventory.setTitle(title);
        return menuInventory;
    }
}
