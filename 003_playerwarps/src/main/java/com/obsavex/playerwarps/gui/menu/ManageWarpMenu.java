/*
 * Shows the management screen for the warp selected in the player's GUI state, open only when
 * isWarpOwner passes with the pw.admin.open permission. openMenu refuses other players with the
 * warp-dont-own message. Otherwise it builds the menu on an async task behind a cancellable
 * MANAGE_WARP event. onClick runs clickable-items commands, and its menu slot opens MyWarpsMenu. A
 * click on a managewarp item runs that item's commands with a %viewer% placeholder. Half a second
 * later it decides whether to leave this screen for one of the warp lists.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.ClosableGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class ManageWarpMenu extends ClosableGui {

    public ManageWarpMenu(final ConfigurationSection config) {
        super(config);
        // The item sections are registered under the same keys that the item placement and click
        // handling read.
        this.addItemKeys("items", "clickable-items");
    }

    @Override
    public String getGuiName() {
        return this.config.getString("name", "managewarp");
    }

    @Override
    public MenuInventory openMenu(Player player, Consumer<Inventory> after, Function<String, String> titleFunction) {
        if (!this.canOpen(player) || !this.isOpenable())
            return null;
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        // A warp must already be selected in the GUI state before opening, because the next line
        // calls a method on it with no null check.
        final Warp playerWarp = wPlayer.getGUIPlayer().getPlayerWarp();
        if (!playerWarp.isWarpOwner(player, "pw.admin.open")) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLanguageSection(player), "lang.errors.warp-dont-own"));
            return null;
        }
        // Building happens on an async task, so callers always receive null, even when the menu
        // does open.
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            // Listeners may change the title or cancel. A cancelled event leaves the inventory
            // null and ends the task.
            PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(wPlayer, this.parsePlaceholders(titleFunction == null ? this.defaultTitle : titleFunction.apply(this.defaultTitle), wPlayer.getGUIPlayer()), PlayerWarpMenuEvent.MenuType.MANAGE_WARP);
            Bukkit.getPluginManager().callEvent(event);
            MenuInventory inventory = event.isCancelled() ? null : super.openMenu(player, (inv) -> {
                if (after != null) after.accept(inv);
                event.postEvent();
            }, s -> event.getTitle());
            if (inventory == null) return;
            // Item lore goes through the selected warp's icon, so warp placeholders in the config
            // lore are filled in.
            this.addItems(inventory, (PlayerGuiState) wPlayer.getGUIPlayer(), list -> playerWarp.getWarpIcon().replaceLore(list));
            // Example: "say %warp_display%" for a warp displayed as Shop runs as "say Shop".
            this.config.getStringList("open-actions").forEach(command -> MessageSender.runCommand(player, command, guiCommand -> guiCommand.replace("%warp_display%", playerWarp.getWarpDisplayName()).replace("%warp%", playerWarp.getWarpName())));
        });
        return null;
    }

    @Override
    public boolean onClick(final InventoryClickEvent event, final MenuInventory inventory) {
        final Player player = (Player) event.getWhoClicked();
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState playerGui = (PlayerGuiState) wPlayer.getGUIPlayer();
        final Warp playerWarp = playerGui.getPlayerWarp();
        // With no warp selected, clicks do nothing and the method returns true.
        if (playerWarp == null) return true;
        // This first pass covers only clickable-items. The items section is handled separately
        // below, with the extra %viewer% placeholder.
        this.runClickCommands(player, event.getSlot(), event.getClick(), command -> MessageSender.runCommand(player, command, guiCommand -> guiCommand.replace("%warp_display%", playerWarp.getWarpDisplayName()).replace("%warp%", playerWarp.getWarpName())),
                "clickable-items");
        // viewer is the WPlayer that toWarpPlayer returns for this GUI state. It supplies the
        // %viewer% name and the warp list used for navigation.
        WPlayer viewer = this.toWarpPlayer(playerGui);
        ConfigurationSection mainConfig = this.config.getConfigurationSection("clickable-items");
        if (ItemUtils.getSlots(mainConfig, "menu.slot", player).contains(event.getSlot())) {
            MyWarpsMenu feature = this.configManager.getMenu(MyWarpsMenu.class);
            feature.open(player);
            return true;
        }
        // findPath gives the config path of the item at the clicked slot, or null. Commands only
        // run while the warp can still be found by its ID.
        String specificPath = this.findPath(player, event.getSlot(), "managewarp", "items");
        if (specificPath != null && this.playerManager.getWarpById(playerWarp.getID()) != null) {
            this.runClickCommands(player, event.getSlot(), event.getClick(), command -> MessageSender.runCommand(player, command, guiCommand -> guiCommand.replace("%warp_display%", playerWarp.getWarpDisplayName()).replace("%warp%", playerWarp.getWarpName())
                            .replace("%viewer%", viewer.getName())),
                    "items");
            // Go back to a list once the warp is gone or the item asks to go back
            Bukkit.getScheduler().runTaskLaterAsynchronously(this.plugin, () -> {
                // The screen stays only if the warp still exists and the item's back flag is unset
                // or false. Example: a delete item that removed the warp leads on to the list
                // branch.
                if (this.playerManager.getWarpById(playerWarp.getID()) != null && !this.config.getBoolean(specificPath + ".back")) return;
                List<Warp> menuItems = viewer.getWarps(true);
                // A viewer left with no warps is sent to CategoryFeature, since MyWarpsMenu would
                // have nothing to list.
                if (menuItems.isEmpty()) {
                    CategoryFeature menuFeature = this.configManager.getMenu(CategoryFeature.class);
                    menuFeature.open(player);
                    return;
                }
                MyWarpsMenu myWarpsMenu = this.configManager.getMenu(MyWarpsMenu.class);
                // Items are reset before reopening so the list reflects the current warps.
                myWarpsMenu.resetItems(player);
                myWarpsMenu.open(player);
            }, 10L);
        }
        return true;
    }

}
