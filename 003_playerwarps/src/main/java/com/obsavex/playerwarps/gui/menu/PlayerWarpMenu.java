/*
 * Browses the warps of the viewer's current category, or the first category when none is set, as a
 * sortable paged menu with optional sponsor items. openMenu checks category permission and diverts
 * pending searches. The rest runs on an async task: it fires the menu event, builds warp items
 * (hiding server warps when configured), clears the one-shot warp list, shows the inventory and
 * adds per-player sponsor items. A warp click opens VisitEditMenu on right-click when enabled,
 * else ConfirmMenu when enabled, else teleports. onClick handles refresh (with a cooldown),
 * category, category-swapper, my-warps, sort and sponsor clicks, in that order, before deferring
 * to the base class.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.base.InventoryView;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.MenuItem;
import com.obsavex.playerwarps.gui.provider.WarpListProvider;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.cooldown.TeleportCooldowns;
import com.obsavex.playerwarps.warp.WarpIconImpl;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class PlayerWarpMenu extends WarpListGui {

    public PlayerWarpMenu(final ConfigurationSection section) {
        super(section);
        // With the sponsor flag on, sponsor items are placed into the shared view once at
        // construction with a null player; openMenu adds them again for each viewer.
        if (ConfigUtils.getConfig().getBoolean("category.sponsor.appear-playerwarp")) {
            final InventoryView inventory = (InventoryView) this.view;
            final CategoryFeature feature = menuRegistry.get(CategoryFeature.class);
            feature.addSponsorItems(inventory, null);
        }
        this.cacheItems("items", "clickable-items");
        // The search provider searches the viewer's current category, including locked warps when
        // "icon.locked.enabled" is set.
        this.searchGui = new WarpListProvider(this, guiPlayer -> {
            final WCategory category = guiPlayer.getCategory();
            final boolean lockedIconEnabled = this.config.getBoolean("icon.locked.enabled");
            final Player player = guiPlayer.getWarpPlayer().getPlayer();
            return category.getWarps(lockedIconEnabled, player);
        });
    }

    @Override
    public String getGuiName() {
        // Falls back to "playerwarp" when the config has no "name" key.
        return this.config.getString("name", "playerwarp");
    }

    @Override
    public MenuInventory openMenu(Player bukkitPlayer, Consumer<Inventory> inventoryConsumer, Function<String, String> function) {
        if (this.canOpen(bukkitPlayer) && this.isOpenable()) {
            final WPlayer player = this.playerManager.getWarpPlayer(bukkitPlayer.getUniqueId());
            final PlayerGuiState guiPlayer = (PlayerGuiState) player.getGUIPlayer();

            if (guiPlayer.getCategory() == null) {
                // A viewer with no category gets the first registered one, so the category list
                // must not be empty here.
                guiPlayer.setCategory(this.playerManager.getCategories().get(0));
            }

            final WCategory category = guiPlayer.getCategory();
            // A pending search that has not yet produced results goes to the search GUI, before
            // the category permission check.
            if (guiPlayer.getSearch() != null && guiPlayer.getWarps() == null) {
                return this.searchGui.buildResultsGui(player);
            }

            // A viewer without the category permission gets the "permissions" error with that
            // category's permission node, and no menu opens.
            if (!category.hasPermission(bukkitPlayer)){
                this.playerManager.getCommandHandler()
                        .getErrorSender()
                        .send(ErrorMessage.of("permissions",
                                category.getPermission()
                        ), CommandContext.of(bukkitPlayer));
                return null;
            }

            Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
                final PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(
                        player,
                        function == null ? this.title : function.apply(this.title),
                        PlayerWarpMenuEvent.MenuType.PLAYER_WARP
                );
                Bukkit.getPluginManager().callEvent(event);
                // A cancelled event or a click-guard lock stops the task before any inventory is
                // built.
                if (event.isCancelled() || this.clickGuard.isLocked(bukkitPlayer.getUniqueId())) return;

                final List<MenuItem> menuItems = this.createItems(bukkitPlayer);
                // Category warps are loaded only when createItems returned no items, and search
                // results take priority over the category list.
                final List<Warp> warps = !menuItems.isEmpty() ? Collections.emptyList() : guiPlayer.getWarps() == null ?
                        category.getWarps(this.config.getBoolean("icon.locked.enabled"), bukkitPlayer) : guiPlayer.getWarps();
                for (int i = 0; i < warps.size(); i++) {
                    final Warp warp = warps.get(i);
                    // A warp with no owning warp player is skipped when "hide-server-warps" is
                    // true; every other warp gets an item.
                    if (warp.getWarpPlayer() == null && this.config.getBoolean("hide-server-warps")) {
                        continue;
                    }

                    final MenuItem item = new MenuItem(() -> {
                        return ((WarpIconImpl) warp.getWarpIcon()).createItem(player, this.config.getConfigurationSection("icon"), this);
                    }, (clickEvent, warpItem) -> {
                        final VisitEditMenu editMenu = menuRegistry.get(VisitEditMenu.class);
                        // Only an exact right-click opens the visit edit menu, and only when that
                        // menu is enabled.
                        if (editMenu.isEnabled() && clickEvent.getClick() == ClickType.RIGHT) {
                            guiPlayer.setPlayerWarp(warp);
                            editMenu.open(bukkitPlayer);
                            return;
                        }
                        final ConfirmMenu confirmMenu = menuRegistry.get(ConfirmMenu.class);
                        // An enabled ConfirmMenu intercepts every other click, so the direct
                        // teleport below happens only when it is disabled.
                        if (confirmMenu.isEnabled()) {
                            guiPlayer.setPlayerWarp(warp);
                            confirmMenu.open(bukkitPlayer);
                            return;
                        }
                        warp.getWarpLocation().teleportWarp(bukkitPlayer, PlayerWarpTeleportEvent.Cause.PLAYER_WARP_MENU);
                    }, warp).withComparator((first, second) -> {
                        // The sort type is read when sorting runs, so changing it from the sort
                        // button takes effect on the next rebuild.
                        return MessageSender.compareWarps((Warp) first.value, (Warp) second.value, guiPlayer.getSortType());
                    });
                    menuItems.add(item);
                }

                final MenuInventory inventory = this.createInventory(s -> this.parsePlaceholders(event.getTitle(), guiPlayer, menuItems));
                // The stored search results are cleared after use, so the next open reverts to the
                // full category list.
                guiPlayer.setWarps(null);
                this.addItems(inventory, guiPlayer);
                this.showInventory(bukkitPlayer, menuItems, inventory, inv -> {
                    if (inventoryConsumer != null) inventoryConsumer.accept(inv);
                    event.postEvent();
                });
                // Sponsor items are added after the inventory is shown, this time with the viewing
                // player.
                if (ConfigUtils.getConfig().getBoolean("category.sponsor.appear-playerwarp")) {
                    final CategoryFeature feature = menuRegistry.get(CategoryFeature.class);
                    feature.addSponsorItems(inventory, player);
                }
                // Each successful open runs every "open-actions" entry as a command for the
                // viewer.
                this.config.getStringList("open-actions")
                        .forEach(command -> MessageSender.runCommand(bukkitPlayer, command));
            });
        }
        return null;
    }

    @Override
    public boolean onClick(final InventoryClickEvent event, final MenuInventory inventory) {
        final Player player = (Player) event.getWhoClicked();
        // Configured slot commands always run first, whatever button is clicked.
        this.runClickCommands(player, event.getSlot(), event.getClick(), s -> MessageSender.runCommand(player, s), "clickable-items", "items");
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState guiPlayer = (PlayerGuiState) wPlayer.getGUIPlayer();
        final ConfigurationSection clickableItems = this.config.getConfigurationSection("clickable-items");
        // A missing "clickable-items" section consumes the click and skips sponsor and base
        // handling.
        if (clickableItems == null) return true;

        if (ItemUtils.getSlots(clickableItems, "refresh.slot", player).contains(event.getSlot())) {

            // Any current TeleportCooldowns entry for the player blocks the refresh, and the click
            // is still consumed.
            if (TeleportCooldowns.getCooldown(player) != null) {
                return true;
            }
            this.resetItems(player);
            this.refreshLayout(player);
            this.open(player);

            // The clicked slot is mapped back to its item path to read that button's "cooldown",
            // which becomes 0 when the key is absent.
            String refreshPath = this.findPath(event.getSlot(), true, "slot", "clickable-items");
            TeleportCooldowns.setCooldown(player, clickableItems.getInt(refreshPath + ".cooldown"));
            return true;
        }

        if (ItemUtils.getSlots(clickableItems, "category.slot", player).contains(event.getSlot())) {
            // When the category feature is disabled, the click falls through to the later checks.
            if (menuRegistry.get(CategoryFeature.class).isEnabled()) {
                menuRegistry.get(CategoryFeature.class).open(player);
                return true;
            }
        }

        if (ItemUtils.getSlots(clickableItems, "category-swapper.slot", player).contains(event.getSlot())) {
            if (menuRegistry.get(CategoryFeature.class).isEnabled()) {
                // Only categories the player has permission for are cycled through, so an
                // unpermitted category is never selected.
                final List<WCategory> categories = this.playerManager.getCategories().stream()
                        .filter(category -> category.hasPermission(player)).collect(Collectors.toList());
                if (categories.isEmpty()) {
                    return true;
                }
                // Left click moves forward, any other click moves back, wrapping at both ends.
                int currentIndex = categories.indexOf(guiPlayer.getCategory());
                if (event.isLeftClick()) {
                    // With three categories, a left-click at index 2 wraps to 0. If the current
                    // category is not in the list, indexOf gives -1, so a left-click moves to 0
                    // and any other click moves to the last one.
                    currentIndex = (currentIndex == categories.size() - 1) ? 0 : currentIndex + 1;
                } else {
                    currentIndex = (currentIndex <= 0) ? categories.size() - 1 : currentIndex - 1;
                }
                guiPlayer.setCategory(categories.get(currentIndex));
                this.resetItems(player);
                // Unlike the sort button, no explicit open follows; the update goes through
                // withCacheKey, keyed on the newly selected category.
                this.withCacheKey(this, guiPlayer, guiPlayer.getCategory());
                return true;
            }
        }

        if (ItemUtils.getSlots(clickableItems, "mywarps.slot", player).contains(event.getSlot())) {
            // When MyWarpsMenu is disabled, the click falls through to the later checks.
            if (menuRegistry.get(MyWarpsMenu.class).isEnabled()) {
                menuRegistry.get(MyWarpsMenu.class).open(player);
                return true;
            }
        }

        if (ItemUtils.getSlots(clickableItems, "sort.slot", player).contains(event.getSlot())) {
            final List<String> options = ConfigUtils.getSortConfig();
            // The sort type steps to the next configured option, and the items are reset and
            // reopened so the new order applies.
            guiPlayer.setSortType(WarpSortType.getNext(guiPlayer.getSortType(), options));
            this.resetItems(player);
            this.open(player);
            return true;
        }

        if (ConfigUtils.getConfig().getBoolean("category.sponsor.appear-playerwarp")) {
            final CategoryFeature feature = menuRegistry.get(CategoryFeature.class);
            // Sponsor clicks are passed on without returning, so the base class still handles the
            // same click afterwards.
            feature.handleSponsorClick(player, event.getSlot(), event.getClick());
        }

        return super.onClick(event, inventory);
    }
}
