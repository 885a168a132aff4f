/*
 * Base for single-page menus built from a configuration section. The constructor reads the size,
 * title and enabled flag once, and open returns null when canOpen refuses the player.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.gui.core.menu.GuiElement;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public abstract class ConfigGui extends GuiElement
        implements WarpMenu {

    private final boolean enabled;
    protected ConfigurationSection config;

    public ConfigGui(ConfigurationSection config) {
        // Size is given in slots and becomes rows by integer division, so 27 gives 3 rows and the
        // default of 9 gives 1.
        super(config.getInt("size", 9) / 9,
                ColorUtils.colorize(config.getString("title", "")),
                GuiManager.getInstance());
        this.enabled = config.getBoolean("enabled", true);
        this.config = config;
    }

    @Override
    public boolean isOpenable() {
        return this.enabled;
    }

    @Override
    public ConfigurationSection getConfig() {
        return this.config;
    }

    @Override
    public MenuInventory open(Player player) {
        if (!this.canOpen(player)) return null;
        return super.open(player);
    }
}
