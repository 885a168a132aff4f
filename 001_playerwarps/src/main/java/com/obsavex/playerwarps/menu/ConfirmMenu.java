/*
 * Builds and opens a confirmation inventory for the warp a player currently has selected, taking
 * its size, title, items and actions from the "confirm" section of the main config. The
 * constructor builds one shared template with click and close handlers. openConfirmMenu then works
 * per viewer on an async task: it fires a cancellable menu event, creates a menu from the
 * template, and fills in the warp icon and the configured items. A click first runs the generic
 * item actions. A deny slot then calls reopenMenuAsync, and an accept slot teleports the player
 * with the CONFIRM_MENU cause.
 */
package com.obsavex.playerwarps.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.menu2.AbstractWarpMenu;
import com.obsavex.playerwarps.gui.framework.inventory.Menu;
import com.obsavex.playerwarps.gui.framework.inventory.MenuBuilder;
import com.obsavex.playerwarps.data.Managers;
import com.obsavex.playerwarps.data.WarpManager;
import com.obsavex.playerwarps.player.GUIPlayer;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.text.ColorUtils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ConfirmMenu extends AbstractWarpMenu {

    public ConfirmMenu(PlayerWarpsPlugin plugin, WarpManager warpManager, Managers managers) {
        super(plugin, warpManager, managers);
        // When confirm.enabled is false, no template is built and no config keys are registered.
        if (!isEnabled()) return;
        // Size falls back to 27 (three rows) when confirm.size is absent.
        this.pageInventory = new MenuBuilder(ConfigManager.getConfig().getInt("confirm.size", 27), getTitle())
                .onClick((event, menu) -> {
            Player player = (Player) event.getWhoClicked();
            WPlayer pls = warpManager.getWarpPlayer(player.getUniqueId());
            GUIPlayer GUIPlayer = (GUIPlayer) pls.getGUIPlayer();
            Warp warp = GUIPlayer.getPlayerWarp();
            // With no selected warp the click returns true before any configured action or
            // teleport runs.
            if (warp == null) return true;
            // Generic click actions run before the deny/accept checks, so a slot listed under both
            // an action item and accept gets both.
            handleClick(player, event.getSlot(), ConfigManager.getConfig(), event.getClick(), "confirm", s -> {
                ActionUtils.executeAction(player, s, message -> message.replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
            }, "clickable-items", "items");

            ConfigurationSection items = ConfigManager.getConfig().getConfigurationSection("confirm.clickable-items");
            if (items == null) return true;
            // Deny is tested before accept, so a slot listed under both only reopens the menu.
            if (ConfigUtils.getSlots(items, "deny.slot", player).contains(event.getSlot())) {
                reopenMenuAsync(player);
                return true;
            }
            if (ConfigUtils.getSlots(items, "accept.slot", player).contains(event.getSlot())) {
                warp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.CONFIRM_MENU);
                return true;
            }
            return true;
        }).onClose((event, menu) -> {
            Player player = (Player) event.getPlayer();
            WPlayer pls = warpManager.getWarpPlayer(player.getUniqueId());
            WGUIPlayer GUIPlayer = pls.getGUIPlayer();
            Warp warp = GUIPlayer.getPlayerWarp();
            ConfigManager.getConfig().getStringList("confirm.close-actions").forEach(s -> {
                // Close actions still run when no warp is selected; the placeholders are then left
                // unreplaced.
                ActionUtils.executeAction(player, s, message -> warp == null ? message : message.replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
            });
            return false;
        });
        this.registerConfigKeys("confirm", "items", "clickable-items");
    }

    @Override
    public boolean isEnabled() {
        return ConfigManager.getConfig().getBoolean("confirm.enabled");
    }

    @Override
    public String getTitle() {
        return ColorUtils.colorize(ConfigManager.getConfig().getString("confirm.title"));
    }

    public void openConfirmMenu(Player player) {
        // Open requirements are checked on the calling thread, before any async work is scheduled.
        if (!this.checkOpenRequirements(player, ConfigManager.getConfig().getConfigurationSection("open-requirements"))) return;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            WPlayer pls = warpManager.getWarpPlayer(player.getUniqueId());
            GUIPlayer pl = (GUIPlayer) pls.getGUIPlayer();
            Warp warp = pl.getPlayerWarp();

            // The event starts with the template title; a listener may change it, and
            // event.getTitle() is what the created menu shows.
            PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(pls, this.pageInventory.getTitle(), PlayerWarpMenuEvent.MenuType.CONFIRM);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;

            this.closeExistingMenu(player);

            // The title function ignores its argument and always renders the event's title with
            // viewer placeholders.
            Menu menu = warpManager.getGuiManager().createMenu(pageInventory, (ignored) -> this.replaceViewerPlaceholder(event.getTitle(), pl));
            this.addItemsFiltered(menu, (GUIPlayer) warpManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer(), (s) -> warp.getWarpIcon().getIconLore(s));

            ConfigurationSection section = ConfigManager.getConfig().getConfigurationSection("confirm.icon");
            List<Integer> slotWarping = ConfigUtils.getSlotList(ConfigManager.getConfig().getConfigurationSection("confirm"), "slot-warping");
            // Slot -1 entries are skipped; every other slot in confirm.slot-warping gets the
            // warp's icon restyled by confirm.icon name, lore and glowing.
            slotWarping.stream().filter(i -> i != -1).forEach(i -> menu.setItem(i, warp.getWarpIcon().getMenuIcon(section.getString("name"), section.getStringList("lore"), section.getBoolean("glowing"))));

            ConfigurationSection items = ConfigManager.getConfig().getConfigurationSection("confirm.items");
            if (items != null) {
                items.getKeys(false).forEach(key -> {
                    ItemStack item = ConfigUtils.createItem(items.getConfigurationSection(key), null, s -> warp.getWarpIcon().getIconLore(s), true);
                    // If createItem returns null for a key, none of that key's slots are filled.
                    ConfigUtils.getSlots(items, key + ".slot", player).stream().filter(i -> item != null && i != -1).forEach(slot -> menu.setItem(slot, item));
                });
            }
            // postEvent is handed to openMenu as its open callback rather than called directly.
            menu.openMenu(player, (inventory) -> event.postEvent());

            // Open actions are issued once openMenu has returned, with the same placeholder
            // replacement as the close actions.
            ConfigManager.getConfig().getStringList("confirm.open-actions").forEach(s -> {
                ActionUtils.executeAction(player, s, message -> warp == null ? message : message.replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
            });
        });
    }
}
