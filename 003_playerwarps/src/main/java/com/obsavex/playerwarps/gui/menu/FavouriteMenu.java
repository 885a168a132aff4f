/*
 * Shows a paged list of the player's favourite warps, or of a warp list preset in the player's GUI
 * state, and handles clicks on it. Opening fires a cancellable menu event on an async task, builds
 * one item per warp with a click handler and a comparator for the current sort type, and then
 * shows the paged inventory. The preset list is cleared after each build, so later opens fall back
 * to favourites. Extra slots switch to the category menu or cycle the sort type; all other clicks
 * go to the base list menu.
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

public class FavouriteMenu extends WarpListGui {

    public FavouriteMenu(ConfigurationSection section) {
        super(section);
        this.cacheItems("items", "clickable-items");
        // The search provider searches only within the player's favourite warps.
        this.searchGui = new WarpListProvider(this, (warpPlayer) -> this.toWarpPlayer(warpPlayer).getFavouriteWarps());
    }

    @Override
    public String getGuiName() {
        return config.getString("name", "favourite");
    }

    /*
    This method opens the FavouriteMenu for the given player.
     * @param player The player who opened the menu.
     * @param inventory Called with the inventory once it is opened.
     * @param title Changes the title of the inventory.
     */
    @Override
    public MenuInventory open(Player player, Consumer<Inventory> inventory, Function<String, String> title) {
        if (!this.canOpen(player)) return null;
        // Unlike the category menu, a disabled favourites menu opens nothing and returns null.
        if (!this.isEnabled()) {
            return null;
        }
        WPlayer wPlayer = playerManager.getWarpPlayer(player.getUniqueId());
        PlayerGuiState warpPlayer = (PlayerGuiState) wPlayer.getGUIPlayer();
        // An active search with no preset list shows search results instead of the favourites.
        if (warpPlayer.getSearch() != null && warpPlayer.getWarps() == null) {
            return this.searchGui.buildResultsGui(wPlayer);
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PlayerWarpMenuEvent menuEvent = new PlayerWarpMenuEvent(wPlayer, title == null ? menuTitle : title.apply(menuTitle), PlayerWarpMenuEvent.MenuType.FAVOURITE);
            Bukkit.getPluginManager().callEvent(menuEvent);

            // Nothing opens if a listener cancels the event or the click guard has locked this
            // player.
            if (menuEvent.isCancelled() || clickGuard.isLocked(player.getUniqueId())) {
                return;
            }
            List items = this.createItems(player);
            // If createItems already produced items, no warp items are added. Otherwise the preset
            // list is used when present, and the favourites are used when it is not.
            for (Warp warp : (!items.isEmpty() ? Collections.<Warp>emptyList() : warpPlayer.getWarps() == null ? this.toWarpPlayer(warpPlayer).getFavouriteWarps() : warpPlayer.getWarps())) {
                items.add(new MenuItem(
                        () -> ((WarpIconImpl) warp.getWarpIcon()).createItem(wPlayer, config.getConfigurationSection("icon"), this),
                        (event, holder2) -> {
                            VisitEditMenu visitEditMenu = WarpListGui.menuRegistry.getMenu(VisitEditMenu.class);
                            // A right click opens the visit/edit menu when it is enabled. Any
                            // other click, or a right click with that menu disabled, goes to the
                            // confirm menu when it is enabled, and otherwise teleports straight to
                            // the warp.
                            if (visitEditMenu.isEnabled() && event.getClick() == ClickType.RIGHT) {
                                warpPlayer.setPlayerWarp(warp);
                                visitEditMenu.show(player);
                                return;
                            }
                            ConfirmMenu confirmMenu = WarpListGui.menuRegistry.getMenu(ConfirmMenu.class);
                            if (confirmMenu.isEnabled()) {
                                warpPlayer.setPlayerWarp(warp);
                                confirmMenu.show(player);
                                return;
                            }
                            warp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.FAVOURITE_MENU);
                        },
                        warp
                ).withComparator((itemFirst, itemSecond) -> MessageSender.compareWarps(((Warp) itemFirst.value), ((Warp) itemSecond.value), warpPlayer.getSortType())));
            }
            MenuInventory newInv = super.createInventory(s -> this.parsePlaceholders(menuEvent.getTitle(), warpPlayer, items));
            // The preset list is cleared after it has been used, so the next open shows favourites
            // unless a new list is set.
            warpPlayer.setWarps((List<Warp>) null);

            this.addItems(newInv, warpPlayer);
            // The caller's consumer receives the inventory first, and postEvent runs after it.
            this.showInventory(player, items, newInv, inventoryGui -> {
                if (inventory != null) {
                    inventory.accept(inventoryGui);
                }
                menuEvent.postEvent();
            });
            for (String command : config.getStringList("open-actions")) {
                MessageSender.runAction(player, command);
            }
        });
        return null;
    }

    /*
    This method handles when a player clicks on an item in the FavouriteMenu
     */
    @Override
    public boolean onClick(InventoryClickEvent event, MenuInventory holder) {
        Player player = (Player) event.getWhoClicked();
        this.runClickCommands(player, event.getSlot(), event.getClick(), s -> MessageSender.runAction(player, s), new String[]{"clickable-items", "items"});
        PlayerGuiState warpPlayer = (PlayerGuiState) playerManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer();
        ConfigurationSection clickableItems = config.getConfigurationSection("clickable-items");
        // Without a "clickable-items" section, a click only runs its commands and is then
        // consumed.
        if (clickableItems == null) {
            return true;
        }
        if (ItemUtils.getSlots(clickableItems, "menu.slot", player).contains(event.getSlot())) {
            menuRegistry.getMenu(CategoryFeature.class).show(player);
            return true;
        }
        if (ItemUtils.getSlots(clickableItems, "sort.slot", player).contains(event.getSlot())) {
            // Cycles to the next sort type, then resets the items and reopens the menu so the new
            // order is applied.
            warpPlayer.setSortType(WarpSortType.getNext(warpPlayer.getSortType(), ConfigUtils.getConfig()));
            this.resetItems(player);
            this.show(player);
            return true;
        }
        // Any other slot is handled by the base warp list menu.
        return super.onClick(event, holder);
    }
}
