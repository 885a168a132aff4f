/*
 * Shows a confirmation screen for the warp currently selected in the player's GUI state, and
 * teleports the player there on accept. openMenu checks access and reads the selected warp, then
 * builds the screen on an async task. That task fires a cancellable CONFIRM menu event and builds
 * the inventory through the parent with the event's title. It then fills items with warp-specific
 * lore, places the warp icon and runs the open-actions. onClick reads the selected warp again at
 * click time, runs the slot's commands, and then handles the deny and accept slots.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.ClosableGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpIconImpl;

import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ConfirmMenu extends ClosableGui {

    public ConfirmMenu(final ConfigurationSection config) {
        super(config);
        // The item sections are registered under the same keys that openMenu and onClick later
        // read.
        this.addItemKeys("items", "clickable-items");
    }

    @Override
    public String getGuiName() {
        return this.config.getString("name", "confirm");
    }

    @Override
    public MenuInventory openMenu(Player player, Consumer<Inventory> after, Function<String, String> titleFunction) {
        // If the player fails canOpen or the menu is disabled, nothing is scheduled and nothing is
        // shown.
        if (!this.canOpen(player) || !this.isOpenable())
            return null;
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState playerGUI = (PlayerGuiState) wPlayer.getGUIPlayer();
        // The warp is read once here, so every lambda below uses this warp even if the GUI state's
        // selection changes before the async task runs.
        final Warp playerWarp = playerGUI.getPlayerWarp();
        // All building happens on an async task, so this method returns null whether or not the
        // menu ends up opening.
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            // The title is the default, or titleFunction applied to the default, with placeholders
            // parsed. Listeners may replace it, because the inventory is titled from
            // event.getTitle().
            PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(wPlayer, this.parsePlaceholders(titleFunction == null ? this.defaultTitle : titleFunction.apply(this.defaultTitle), playerGUI), PlayerWarpMenuEvent.MenuType.CONFIRM);
            Bukkit.getPluginManager().callEvent(event);
            // A cancelled event leaves the inventory null and stops the task. Otherwise the
            // caller's consumer runs first and postEvent is signalled after it.
            MenuInventory inventory = event.isCancelled() ? null : super.openMenu(player, (inv) -> {
                if (after != null) after.accept(inv);
                event.postEvent();
            }, str -> event.getTitle());
            if (inventory == null) return;
            // With no warp selected the lore lists pass through unchanged. The GUI state is
            // fetched again from the player manager here rather than reusing playerGUI.
            this.addItems(inventory, (PlayerGuiState) this.playerManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer(), list -> playerWarp == null ? list : playerWarp.getWarpIcon().replaceLore(list));
            // The warp icon goes into every slot-warping slot, but only when an icon section
            // exists and a warp is selected. A slot of -1 is skipped.
            if (playerWarp != null && this.config.getConfigurationSection("icon") != null)
                ItemUtils.getSlots(this.config, "slot-warping").stream().filter(slot -> slot != -1)
                        .forEach(slot -> inventory.setItem(slot, ((WarpIconImpl)playerWarp.getWarpIcon()).createItem(wPlayer, this.config.getConfigurationSection("icon"), this)));
            // Each key under items is built with warp lore and written to each of its slots. A
            // null item or a slot of -1 is skipped, so these writes can overwrite the icon slots
            // placed above.
            ConfigurationSection itemsSection = this.config.getConfigurationSection("items");
            (itemsSection == null ? Collections.<String>emptyList() : itemsSection.getKeys(false)).forEach(item -> {
                ItemStack itemStack = ItemUtils.createItem(itemsSection.getConfigurationSection(item), null, list -> playerWarp == null ? list : playerWarp.getWarpIcon().replaceLore(list), true);
                ItemUtils.getSlots(itemsSection, item + ".slot", player).stream().filter(slot -> itemStack != null && slot != -1).forEach(slot -> inventory.setItem(slot, itemStack));
            });
            // Example: with open-action "say %warp%" and a warp named spawn, the command run is
            // "say spawn". With no warp the placeholders stay as written.
            this.config.getStringList("open-actions").forEach(command -> MessageSender.runCommand(player, command, guiCommand -> playerWarp == null ? guiCommand : guiCommand.replace("%warp_display%", playerWarp.getWarpDisplayName())
                    .replace("%warp%", playerWarp.getWarpName())));
        });
        return null;
    }

    @Override
    public boolean onClick(final InventoryClickEvent event, final MenuInventory inventory) {
        final Player player = (Player) event.getWhoClicked();
        // The warp is looked up at click time, not taken from the time the menu opened.
        final Warp playerWarp = ((PlayerGuiState)(this.playerManager.getWarpPlayer(player.getUniqueId())).getGUIPlayer()).getPlayerWarp();
        // Without a selected warp no command runs and no slot is handled. Every path in this
        // method returns true.
        if (playerWarp == null) return true;
        // Commands are taken from both the clickable-items and items sections for the clicked slot
        // and click type.
        this.runClickCommands(player, event.getSlot(), event.getClick(), command -> MessageSender.runCommand(player, command, guiCommand -> guiCommand
                .replace("%warp_display%", playerWarp.getWarpDisplayName()).replace("%warp%", playerWarp.getWarpName())),
                "clickable-items", "items");
        ConfigurationSection config = this.config.getConfigurationSection("clickable-items");
        if (config == null) return true;
        // Deny is tested before accept, so a slot listed under both only triggers the deny branch.
        if (ItemUtils.getSlots(config, "deny.slot", player).contains(event.getSlot())) {
            this.updateViewer(player);
            return true;
        }
        if (ItemUtils.getSlots(config, "accept.slot", player).contains(event.getSlot())) {
            // Teleports with cause CONFIRM_MENU. This method does not close the menu itself.
            playerWarp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.CONFIRM_MENU);
            return true;
        }
        return true;
    }

}
