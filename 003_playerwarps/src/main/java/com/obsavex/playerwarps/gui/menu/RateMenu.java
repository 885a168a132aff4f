/*
 * Lists the ratings on the warp selected in the player's GUI state, each as an icon that removes
 * that rating when clicked. The constructor hands the search helper the selected warp's rater
 * UUIDs. openMenu shows search results while a search is pending. Otherwise it builds the list on
 * an async task behind a cancellable RATE event, and stops if clickGuard holds a lock for the
 * player. Removing a rating refreshes the layout, resets the items and reopens the menu. onClick
 * runs slot commands with warp placeholders, then passes clicks to the list parent only when a
 * clickable-items section exists.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WRate;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.MenuItem;
import com.obsavex.playerwarps.gui.search.VisitedPlayersSearchGui;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpRateImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class RateMenu extends WarpListGui {

    public RateMenu(final ConfigurationSection config) {
        super(config);
        this.addItemKeys("items", "clickable-items");
        // The search runs over the rater UUIDs of the warp selected at search time, copied into a
        // new list.
        this.searchGui = new VisitedPlayersSearchGui(this, (playerGUI) ->
                new ArrayList<>(playerGUI.getPlayerWarp().getWarpRate().getRates().keySet()));
    }

    @Override
    public String getGuiName() {
        return this.config.getString("name", "rate");
    }

    @Override
    public MenuInventory openMenu(final Player player, final Consumer<Inventory> after, final Function<String, String> titleFunction) {
        if (!this.canOpen(player) || !this.isOpenable())
            return null;
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState playerGUI = (PlayerGuiState) wPlayer.getGUIPlayer();
        // A search string with no chosen players yet shows the results screen. Once players are
        // chosen, the next open lists only their ratings.
        if (playerGUI.getSearch() != null && playerGUI.getSelectedPlayers() == null)
            return this.searchGui.buildResultsGui(wPlayer);
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(wPlayer, titleFunction == null ? this.defaultTitle : titleFunction.apply(this.defaultTitle), PlayerWarpMenuEvent.MenuType.RATE);
            Bukkit.getPluginManager().callEvent(event);
            // A cancelled event or a locked clickGuard ends the task with nothing shown.
            if (event.isCancelled() || this.clickGuard.isLocked(player.getUniqueId())) return;
            Warp playerWarp = wPlayer.getGUIPlayer().getPlayerWarp();
            List<MenuItem> menuItems = this.createItems(player);
            // If createItems already returned items, no rating icons are added. Otherwise the
            // selected players are used when present, and all raters when not.
            for (UUID uuid : !menuItems.isEmpty() ? Collections.<UUID>emptyList() :
                    playerGUI.getSelectedPlayers() == null ? playerWarp.getWarpRate().getRates().keySet() :
                            playerGUI.getSelectedPlayers()) {
                final WRate.RateEntry entry = playerWarp.getWarpRate().getRates().get(uuid);
                // A chosen UUID that no longer has a rating, for example one removed after the
                // search, is skipped.
                if (entry == null) continue;
                menuItems.add(new MenuItem(() ->
                        ((WarpRateImpl.WarpRateEntry) entry).createDeleteRateIcon(wPlayer, this), (clickType, menuItem) -> {
                    // Only the rater or an admin may remove a rating
                    boolean hasPerm = player.hasPermission("pw.admin.rate");
                    // Only the rater, or a holder of pw.admin.rate, may remove a rating.
                    if (!entry.getRater().equals(player.getUniqueId()) && !hasPerm) return;
                    // With rate-once on, a non-admin who has rated this warp cannot remove
                    // ratings. Example: a player deleting their own rating gets already-rated and
                    // the rating stays.
                    if (playerWarp.getWarpRate().getRates().containsKey(player.getUniqueId()) && ConfigUtils.getConfig().getBoolean("settings.rate.rate-once") && !hasPerm) {
                        MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLanguageSection(player), "lang.errors.already-rated"));
                        return;
                    }
                    // The rater's entry is set to 0 with a null second value, and the player is
                    // then told the rating was removed.
                    playerWarp.getWarpRate().setWarpRate(entry.getRater(), 0, null);
                    MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLanguageSection(player), "lang.removed-rating")
                            .replace("%warp%", playerWarp.getWarpName()).replace("%warp_display%", playerWarp.getWarpDisplayName()));
                    // The layout is refreshed, the items reset and the menu reopened, so the
                    // removed entry drops out of the list.
                    this.refreshLayout(player);
                    this.resetItems(player);
                    this.open(player);
                }, null));
            }
            // The selection is cleared, so a later open lists all raters again unless a new search
            // is made.
            playerGUI.setSelectedPlayers(null);
            // The title comes from the event after listeners have run, with placeholders parsed
            // against the GUI state and the menu items.
            MenuInventory inventory = super.createInventory(s -> this.parsePlaceholders(event.getTitle(), playerGUI, menuItems));
            this.addItems(inventory, playerGUI);
            this.showInventory(player, menuItems, inventory, (inv) -> {
                if (after != null) after.accept(inv);
                event.postEvent();
            });
            this.config.getStringList("open-actions").forEach(command -> MessageSender.runAction(player, command));
        });
        return null;
    }

    @Override
    public boolean onClick(final InventoryClickEvent event, final MenuInventory inventory) {
        final Player player = (Player) event.getWhoClicked();
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState playerGUI = (PlayerGuiState) wPlayer.getGUIPlayer();
        final Warp playerWarp = playerGUI.getPlayerWarp();
        // The no-warp text fills both warp placeholders when no warp is selected.
        String noWarp = ConfigUtils.getMessage(ConfigUtils.getLanguageSection(player), "n/a.no-warp");
        this.runClickCommands(player, event.getSlot(), event.getClick(), command -> MessageSender.runCommand(player, command, guiCommand -> guiCommand
                .replace("%warp_display%", playerWarp == null ? noWarp : playerWarp.getWarpDisplayName()).replace("%warp%", playerWarp == null ? noWarp : playerWarp.getWarpName())), "clickable-items", "items");
        ConfigurationSection config = this.config.getConfigurationSection("clickable-items");
        // Without a clickable-items section, super.onClick is never reached, so the rating icons'
        // remove action does not run.
        if (config == null) return true;
        return super.onClick(event, inventory);
    }

}
