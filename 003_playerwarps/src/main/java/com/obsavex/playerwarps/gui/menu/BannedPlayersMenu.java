/*
 * Builds a paged menu of the players banned from the warp held in the viewer's GUI state, and lets
 * a permitted viewer lift a ban by clicking a player's entry. openMenu first checks ownership and,
 * if a search is pending, hands off to the search GUI. The rest runs on an async task: it fires a
 * PlayerWarpMenuEvent, builds configured items plus one unban item per banned UUID, clears the
 * one-shot selected-player list and shows the inventory. onClick runs configured click commands
 * and sends the "menu" button back to ManageWarpMenu. createUnbanItem renders each entry from the
 * "icon" section.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.ItemBuilder;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.MenuItem;
import com.obsavex.playerwarps.gui.search.VisitedPlayersSearchGui;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BannedPlayersMenu extends WarpListGui implements ItemBuilder {

    public BannedPlayersMenu(final ConfigurationSection section) {
        super(section);

        this.cacheItems("items", "clickable-items");
        // The search provider draws its candidates from the banned list of whichever warp is
        // stored in the viewer's state at search time.
        this.searchGui = new VisitedPlayersSearchGui(this, state -> state.getPlayerWarp().getBanned());
    }

    @Override
    public String getGuiName() {
        // Falls back to "bannedplayers" when the config has no "name" key.
        return this.config.getString("name", "bannedplayers");
    }

    @Override
    public MenuInventory openMenu(Player bukkitPlayer, Consumer<Inventory> inventoryConsumer, Function<String, String> function) {
        // If either check fails, nothing is shown and the method returns null, as it also does on
        // success, because the inventory is opened later from the async task.
        if (this.canOpen(bukkitPlayer) && this.isOpenable()) {
            final WPlayer player = this.playerManager.getWarpPlayer(bukkitPlayer.getUniqueId());
            final PlayerGuiState guiPlayer = (PlayerGuiState) player.getGUIPlayer();
            final Warp warp = guiPlayer.getPlayerWarp();

            // Ownership is checked against the warp with the "pw.admin.ban" permission string; a
            // failure sends the "warp-dont-own" message in the player's language and opens
            // nothing.
            if (!warp.isWarpOwner(bukkitPlayer, "pw.admin.ban")) {
                final ConfigurationSection lang = ConfigUtils.getLang(bukkitPlayer);
                MessageSender.sendMessage(bukkitPlayer, ConfigUtils.getMessage(lang, "lang.errors.warp-dont-own"));
                return null;
            }

            // A search that is set but has not yet produced a selected-player list is routed to
            // the search GUI; once the search fills getSelectedPlayers, the next open shows that
            // list here instead.
            if (guiPlayer.getSearch() != null && guiPlayer.getSelectedPlayers() == null) {
                return this.searchGui.buildResultsGui(player);
            }

            // Everything below runs off the main thread, so the menu event is also fired
            // asynchronously.
            Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
                final PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(
                        player,
                        function == null ? this.title : function.apply(this.title),
                        PlayerWarpMenuEvent.MenuType.BANNED
                );
                Bukkit.getPluginManager().callEvent(event);
                // A cancelled event, or a click-guard lock on this player, aborts silently without
                // opening anything.
                if (event.isCancelled() || this.clickGuard.isLocked(bukkitPlayer.getUniqueId())) return;

                final List<MenuItem> menuItems = this.createItems(bukkitPlayer);
                // Ban entries are added only when createItems returned no items. Otherwise the
                // search-selected UUIDs are used when present, else the warp's full banned list.
                // Example: no configured items, no selection and banned [A, B] give two unban
                // items.
                final List<UUID> uuids = !menuItems.isEmpty() ? Collections.emptyList() : guiPlayer.getSelectedPlayers() == null ? warp.getBanned() : guiPlayer.getSelectedPlayers();
                for (final UUID uuid : uuids) {
                    menuItems.add(new MenuItem(() -> {
                        // The permission check is inside the supplier, so it is evaluated each
                        // time the item is built rather than once when the menu opens.
                        return this.createUnbanItem(warp.isWarpOwner(player.getPlayer(), "pw.admin.ban"), uuid);
                    }, (clickEvent, warpItem) -> {
                        // The click handler checks permission again, so a viewer who lost it after
                        // the menu was built cannot unban.
                        if (!warp.isWarpOwner(player.getPlayer(), "pw.admin.ban")) return;

                        warp.getBanned().remove(uuid);
                        // The edited list is passed back through setBanned so the change goes
                        // through the warp's setter, not only through the list it returned.
                        warp.setBanned(warp.getBanned());

                        final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                        MessageSender.sendMessage(
                                bukkitPlayer,
                                ConfigUtils.getMessage(ConfigUtils.getLang(bukkitPlayer), "lang.successfully-unbanned"),
                                new PlaceholderBuilder(offlinePlayer)
                                        .add("%warp_display%", warp.getWarpDisplayName())
                                        .add("%warp%", warp.getWarpName()));
                        // The layout and items are reset before reopening, so the unbanned player
                        // no longer appears.
                        this.refreshLayout(bukkitPlayer);
                        this.resetItems(bukkitPlayer);
                        this.open(bukkitPlayer);
                    }, null));
                }

                final MenuInventory inventory = this.createInventory(s -> this.parsePlaceholders(event.getTitle(), guiPlayer, menuItems));
                // The selection is cleared after it is used, so a later open without a new search
                // falls back to the full banned list.
                guiPlayer.setSelectedPlayers(null);
                this.addItems(inventory, guiPlayer);
                // The caller's consumer and postEvent run inside the show callback, after the
                // inventory has been handed to the player.
                this.showInventory(bukkitPlayer, menuItems, inventory, inv -> {
                    if (inventoryConsumer != null) inventoryConsumer.accept(inv);
                    event.postEvent();
                });
                this.config.getStringList("open-actions")
                        .forEach(command -> MessageSender.runCommand(bukkitPlayer, command));
            });
        }
        return null;
    }

    @Override
    public boolean onClick(final InventoryClickEvent event, final MenuInventory inventory) {
        final Player player = (Player) event.getWhoClicked();
        // Configured commands run for the clicked slot before any button handling below.
        this.runClickCommands(player, event.getSlot(), event.getClick(), s -> MessageSender.runCommand(player, s), "clickable-items", "items");
        final ConfigurationSection clickableItems = this.config.getConfigurationSection("clickable-items");
        // Without a "clickable-items" section the click is consumed and the default paging
        // handling in super is skipped.
        if (clickableItems == null) return true;

        if (ItemUtils.getSlots(clickableItems, "menu.slot", player).contains(event.getSlot())) {
            final ManageWarpMenu manageWarpMenu = menuRegistry.get(ManageWarpMenu.class);
            manageWarpMenu.open(player);
            return true;
        }

        // Clicks on any other slot, including the unban items, fall through to the base list
        // handling.
        return super.onClick(event, inventory);
    }

    /**
     * shouldPreformAction only picks which message replaces the "[delban]" line; the click handler
     * enforces the real permission.
     */
    public ItemStack createUnbanItem(final boolean shouldPreformAction, final UUID uuid) {
        final List<String> actions = Arrays.asList("[delban]");
        // Holds one message, "remove-ban" when permitted and "remove-not-ban" otherwise, matched
        // index-for-index with the actions list.
        final List<String> names = Arrays.asList(shouldPreformAction ?
                ConfigUtils.getMessage(this.config, "icon.remove-ban") :
                ConfigUtils.getMessage(this.config, "icon.remove-not-ban"));

        final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        // getName may be null for a UUID the server has no name for, so the lore then uses the
        // default language's "n/a.no-user" message.
        final String name = offlinePlayer.getName();
        return this.createConfiguredItem(this.config.getConfigurationSection("icon"), null, null, lore -> {
            final List<String> colored = lore.stream()
                    .map(s -> ColorUtils.colorize(new PlaceholderBuilder()
                            .parse(offlinePlayer, s.replace("[bannedplayer]", name == null ?
                                    ConfigUtils.getMessage(ConfigUtils.getDefaultLang(), "n/a.no-user") : name))))
                    .collect(Collectors.toList());
            // Each lore line has "[bannedplayer]" replaced and placeholders parsed for the banned
            // player, then any "[delban]" line is swapped for the chosen message.
            return this.replacePlaceholderLists(colored, actions, names);
        }, () -> offlinePlayer);
    }
}
