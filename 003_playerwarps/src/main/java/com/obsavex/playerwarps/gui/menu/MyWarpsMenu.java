/*
 * Shows the viewer's own warps, taken from getWarps(true), as a sortable paged menu. Clicking a
 * warp opens ManageWarpMenu when the warp owner check passes. Otherwise a right-click opens
 * VisitEditMenu when that menu is enabled, then ConfirmMenu when enabled, and only then teleports.
 * openMenu follows the shared list flow: it diverts to search results when a search is pending,
 * then on an async task fires the menu event, builds items, clears the one-shot warp list, shows
 * the inventory and fills the limit placeholders. onClick handles the menu, sort,
 * available-placeholder and limit-placeholder buttons before deferring to the base class.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.MenuItem;
import com.obsavex.playerwarps.gui.provider.WarpListProvider;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpIconImpl;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MyWarpsMenu extends WarpListGui {

    public MyWarpsMenu(final ConfigurationSection section) {
        super(section);

        this.cacheItems("items", "clickable-items");
        // The search provider searches the same owned-warp list that this menu shows when no
        // search is active.
        this.searchGui = new WarpListProvider(this, state -> this.toWarpPlayer(state).getWarps(true));
    }

    @Override
    public String getGuiName() {
        // Falls back to "mywarps" when the config has no "name" key.
        return this.config.getString("name", "mywarps");
    }

    @Override
    public MenuInventory openMenu(Player bukkitPlayer, Consumer<Inventory> inventoryConsumer, Function<String, String> function) {
        if (this.canOpen(bukkitPlayer) && this.isOpenable()) {
            final WPlayer player = this.playerManager.getWarpPlayer(bukkitPlayer.getUniqueId());
            final PlayerGuiState guiPlayer = (PlayerGuiState) player.getGUIPlayer();

            // A pending search with no result list yet is sent to the search GUI; once it stores
            // results in getWarps, reopening shows them here.
            if (guiPlayer.getSearch() != null && guiPlayer.getWarps() == null) {
                return this.searchGui.buildResultsGui(player);
            }

            Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
                final PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(
                        player,
                        function == null ? this.title : function.apply(this.title),
                        PlayerWarpMenuEvent.MenuType.MY_WARPS
                );
                Bukkit.getPluginManager().callEvent(event);
                // A cancelled event or a click-guard lock ends the task without showing a menu.
                if (event.isCancelled() || this.clickGuard.isLocked(bukkitPlayer.getUniqueId())) return;

                final List<MenuItem> menuItems = this.createItems(bukkitPlayer);
                // Warp items are built only when createItems returned nothing. Otherwise search
                // results are used when present, else the owned warps. Example: with no configured
                // items and a search result of three warps, exactly those three are listed.
                final List<Warp> warps = !menuItems.isEmpty() ? Collections.emptyList() : guiPlayer.getWarps() == null ?
                        this.toWarpPlayer(guiPlayer).getWarps(true) : guiPlayer.getWarps();
                for (final Warp warp : warps) {
                    menuItems.add(new MenuItem(() -> {
                        // The "icon" section is read when the item is built, so a config change
                        // shows up on the next rebuild.
                        return ((WarpIconImpl) warp.getWarpIcon()).createItem(player, this.config.getConfigurationSection("icon"), this);
                    }, (clickEvent, warpItem) -> {
                        // Owners, or players passing the check with "pw.admin.open", go to the
                        // manage menu and never to the visit or teleport paths below.
                        if (warp.isWarpOwner(bukkitPlayer, "pw.admin.open")) {
                            guiPlayer.setPlayerWarp(warp);
                            final ManageWarpMenu manageWarpMenu = menuRegistry.get(ManageWarpMenu.class);
                            manageWarpMenu.open(bukkitPlayer);
                            return;
                        }
                        final VisitEditMenu editMenu = menuRegistry.get(VisitEditMenu.class);
                        // Only a plain right-click opens the edit menu; a shift-right-click does
                        // not match ClickType.RIGHT and falls through.
                        if (editMenu.isEnabled() && clickEvent.getClick() == ClickType.RIGHT) {
                            guiPlayer.setPlayerWarp(warp);
                            editMenu.open(bukkitPlayer);
                            return;
                        }
                        final ConfirmMenu confirmMenu = menuRegistry.get(ConfirmMenu.class);
                        // When ConfirmMenu is enabled, any click that reaches this point needs
                        // confirmation, so the teleport below runs only when it is disabled.
                        if (confirmMenu.isEnabled()) {
                            guiPlayer.setPlayerWarp(warp);
                            confirmMenu.open(bukkitPlayer);
                            return;
                        }
                        warp.getWarpLocation().teleportWarp(bukkitPlayer, PlayerWarpTeleportEvent.Cause.MYWARPS_MENU);
                    }, warp).withComparator((item, item2) -> {
                        // The sort type is read when the comparator runs, so after the sort button
                        // changes it, a rebuild reorders the list without recreating items.
                        return MessageSender.compareWarps((Warp) item.value, (Warp) item2.value, guiPlayer.getSortType());
                    }));
                }

                final MenuInventory inventory = this.createInventory(s -> this.parsePlaceholders(event.getTitle(), guiPlayer, menuItems));
                // The search results are cleared once they are used, so the next plain open shows
                // all owned warps again.
                guiPlayer.setWarps(null);
                this.addItems(inventory, guiPlayer);
                // The caller's consumer and postEvent run only after the inventory is shown.
                this.showInventory(bukkitPlayer, menuItems, inventory, inv -> {
                    if (inventoryConsumer != null) inventoryConsumer.accept(inv);
                    event.postEvent();
                });
                this.config.getStringList("open-actions")
                        .forEach(command -> MessageSender.runCommand(bukkitPlayer, command));

                // Limit placeholders are filled after the inventory is shown, based on the built
                // menuItems.
                this.fillLimitPlaceholders(inventory, this.limitPlaceholders, player, menuItems);
            });
        }
        return null;
    }

    @Override
    public boolean onClick(final InventoryClickEvent event, final MenuInventory inventory) {
        final Player player = (Player) event.getWhoClicked();
        // Slot commands from both item sections run before the button checks below.
        this.runClickCommands(player, event.getSlot(), event.getClick(), s -> MessageSender.runCommand(player, s), "clickable-items", "items");
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState guiPlayer = (PlayerGuiState) wPlayer.getGUIPlayer();
        final ConfigurationSection clickableItems = this.config.getConfigurationSection("clickable-items");
        // Without a "clickable-items" section every click is consumed here and nothing else below
        // runs.
        if (clickableItems == null) return true;

        if (ItemUtils.getSlots(clickableItems, "menu.slot", player).contains(event.getSlot())) {
            // The "menu" button goes to the category view.
            final CategoryFeature feature = menuRegistry.get(CategoryFeature.class);
            feature.open(player);
            return true;
        }
        if (ItemUtils.getSlots(clickableItems, "sort.slot", player).contains(event.getSlot())) {
            final List<String> options = ConfigUtils.getSortConfig();
            // The sort type steps to the next entry of the configured sort list, and the items are
            // reset and reopened so the comparator applies.
            guiPlayer.setSortType(WarpSortType.getNext(guiPlayer.getSortType(), options));
            this.resetItems(player);
            this.open(player);
            return true;
        }

        // Both placeholder items are rebuilt from config on each click only so they can be
        // compared with the clicked item; a missing section makes that comparison skip.
        final ItemStack availablePlaceholder = ItemUtils.createItem(this.config.getConfigurationSection("available-placeholder"), true);
        final ItemStack limitPlaceholder = ItemUtils.createItem(this.config.getConfigurationSection("limit-placeholder"), true);

        if (availablePlaceholder != null && availablePlaceholder.equals(event.getCurrentItem())) {
            this.config.getStringList("available-placeholder.commands")
                    .forEach(string -> MessageSender.runCommand(player, string));
            // Click-specific commands are looked up by the lowercased click name, for example a
            // RIGHT click reads "available-placeholder.right-commands".
            this.config.getStringList("available-placeholder." + event.getClick().name().toLowerCase() + "-commands")
                    .forEach(string -> MessageSender.runCommand(player, string));
            // setReady(true) is set after either placeholder's commands run, and the click is
            // consumed.
            guiPlayer.setReady(true);
            return true;
        }
        if (limitPlaceholder != null && limitPlaceholder.equals(event.getCurrentItem())) {
            this.config.getStringList("limit-placeholder.commands")
                    .forEach(string -> MessageSender.runCommand(player, string));
            this.config.getStringList("limit-placeholder." + event.getClick().name().toLowerCase() + "-commands")
                    .forEach(string -> MessageSender.runCommand(player, string));
            guiPlayer.setReady(true);
            return true;
        }
        // Warp items and paging are handled by the base class.
        return super.onClick(event, inventory);
    }
}
