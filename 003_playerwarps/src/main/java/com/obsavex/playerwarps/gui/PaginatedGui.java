/*
 * Base for multi-page, config-driven menus. It reads the size, title and blacklisted slots for
 * PagedMenu and stores in the cache whether needed page items are shown. Clicks on the configured
 * previous-page and next-page slots become page changes, and all other clicks pass up to the
 * parent.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.NumberUtils;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public abstract class PaginatedGui extends PagedMenu implements WarpMenu {

    private final boolean enabled;
    protected ConfigurationSection config;
    public List<UUID> viewers;

    public PaginatedGui(ConfigurationSection config) {
        super(config.getInt("size", 9) / 9,
                ColorUtils.colorize(config.getString("title", "")),
                config.getStringList("blacklisted-slots").stream()
                        .map(f -> NumberUtils.parseInt(f, -1))
                        .collect(Collectors.toList()), GuiManager.getInstance());
        this.enabled = config.getBoolean("enabled", true);
        this.config = config;
        this.cache.set("needed_page_items",
                config.getBoolean("show-needed-page-items"));
        this.viewers = new ArrayList<>();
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
        // The cast selects the two-argument overload, so the canOpen check runs for both entry
        // points.
        return this.open(player, (Function<String, String>) null);
    }

    @Override
    public MenuInventory open(Player player, Function<String, String> title) {
        if (!this.canOpen(player)) return null;
        return super.open(player, title);
    }

    @Override
    public boolean onClick(InventoryClickEvent event, MenuInventory manager) {
        int slot = event.getSlot();
        Player player = (Player) event.getWhoClicked();
        // The previous-page slots are checked first, so a slot listed for both goes back a page. A
        // handled click returns true and skips the parent.
        if (ItemUtils.getSlots(this.config, "clickable-items.previous-page.slot")
                .contains(slot)) {
            this.previousPage(player);
            return true;
        }
        if (ItemUtils.getSlots(this.config, "clickable-items.next-page.slot")
                .contains(slot)) {
            this.nextPage(player);
            return true;
        }
        return super.onClick(event, manager);
    }
}
