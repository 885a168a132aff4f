/*
 * Lists the warps the viewing player has visited, or the warps chosen by a search over that list.
 * Each warp icon, when clicked, first tries the visit edit menu on a right click, then the confirm
 * menu, and otherwise teleports directly. Before either menu opens, the warp is stored in the GUI
 * state. openMenu builds the list on an async task behind a cancellable VISITED_WARPS event, and
 * skips that work while clickGuard is locked. onClick's menu slot opens CategoryFeature, and other
 * clicks go to the list parent.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.MenuItem;
import com.obsavex.playerwarps.gui.provider.WarpListProvider;
import com.obsavex.playerwarps.player.PlayerGuiState;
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

public class VisitedWarpsMenu extends WarpListGui {

    public VisitedWarpsMenu(final ConfigurationSection config) {
        super(config);
        this.addItemKeys("items", "clickable-items");
        // The search helper works over the visited warps of the WPlayer that toWarpPlayer returns.
        this.searchGui = new WarpListProvider(this, warp -> this.toWarpPlayer(warp).getVisitedWarps());
    }

    @Override
    public String getGuiName() {
        return this.config.getString("name", "visitedwarps");
    }

    @Override
    public MenuInventory openMenu(final Player player, final Consumer<Inventory> after, final Function<String, String> titleFunction) {
        if (!this.canOpen(player) || !this.isOpenable())
            return null;
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState playerGUI = (PlayerGuiState) wPlayer.getGUIPlayer();
        // The GUI state's warp list holds the search result. While a search is set and no result
        // has been chosen, the results screen is shown instead.
        if (playerGUI.getSearch() != null && playerGUI.getWarps() == null)
            return this.searchGui.buildResultsGui(wPlayer);
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(wPlayer, titleFunction == null ? this.defaultTitle : titleFunction.apply(this.defaultTitle), PlayerWarpMenuEvent.MenuType.VISITED_WARPS);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled() || this.clickGuard.isLocked(player.getUniqueId())) return;
            List<MenuItem> menuItems = this.createItems(player);
            // Config items from createItems take precedence. Otherwise the chosen search result is
            // used, or the full visited list.
            for (Warp warp : !menuItems.isEmpty() ? Collections.<Warp>emptyList() : playerGUI.getWarps() == null ? this.toWarpPlayer(playerGUI).getVisitedWarps() : playerGUI.getWarps()) {
                // Each icon is built from the icon section at display time, through the MenuItem
                // supplier.
                menuItems.add(new MenuItem(() -> ((WarpIconImpl) warp.getWarpIcon())
                        .createItem(wPlayer, this.config.getConfigurationSection("icon"), this), (clickType, menuItem) -> {
                    // Right click opens the visit edit menu when it is enabled
                    VisitEditMenu visitEditMenu = configManager.getMenu(VisitEditMenu.class);
                    // The right-click branch is checked first, so a right click never reaches the
                    // confirm menu while the edit menu is enabled.
                    if (visitEditMenu.isOpenable() && clickType.getClick() == ClickType.RIGHT) {
                        playerGUI.setPlayerWarp(warp);
                        visitEditMenu.open(player);
                        return;
                    }
                    ConfirmMenu confirmMenu = configManager.getMenu(ConfirmMenu.class);
                    if (confirmMenu.isOpenable()) {
                        // The warp is stored before opening, because ConfirmMenu reads its warp
                        // from the GUI state.
                        playerGUI.setPlayerWarp(warp);
                        confirmMenu.open(player);
                        return;
                    }
                    // With neither menu enabled, the player teleports straight away with cause
                    // VISITED_WARPS_MENU.
                    warp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.VISITED_WARPS_MENU);
                }, null));
            }
            MenuInventory inventory = super.createInventory(title -> this.parsePlaceholders(event.getTitle(), playerGUI, menuItems));
            // The search result is cleared after the inventory is created, so a later open shows
            // the full visited list.
            playerGUI.setWarps(null);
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
        // Commands run as plain actions, with no warp placeholders replaced.
        this.runClickCommands(player, event.getSlot(), event.getClick(), command -> MessageSender.runAction(player, command), "clickable-items", "items");
        ConfigurationSection config = this.config.getConfigurationSection("clickable-items");
        if (config == null) return true;
        if (ItemUtils.getSlots(config, "menu.slot", player).contains(event.getSlot())) {
            this.configManager.getMenu(CategoryFeature.class).open(player);
            return true;
        }
        return super.onClick(event, inventory);
    }

}
