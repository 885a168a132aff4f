/*
 * Holds GUI elements in the order they are added and enables them all in that order with
 * enableModules. Lookups by class compare the exact runtime class, so a subclass does not match,
 * and they return null when nothing matches; get is the same lookup.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.core.menu.GuiElement;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry {

    private final List<GuiElement> modules = new ArrayList<>();
    private final GuiManager plugin;

    public ItemRegistry(GuiManager plugin) {
        this.plugin = plugin;
    }

    public void addMenu(GuiElement module) {
        modules.add(module);
    }

    public void enableModules() {
        modules.forEach(GuiElement::enable);
    }

    public GuiManager getMenuManager() {
        return plugin;
    }

    public <T extends GuiElement> T getMenu(Class<T> clazz) {
        return modules.stream().filter(module -> module.getClass().equals(clazz)).map(module -> (T) module).findFirst().orElse(null);
    }

    public <T extends GuiElement> T get(Class<T> clazz) {
        return this.getMenu(clazz);
    }

    /**
     * Returns the live list, so changes made through it affect the registry.
     */
    public List<GuiElement> getGuis() {
        return modules;
    }
}
