/*
 * Lists the players who have visited the warp selected in the player's GUI state, with one icon
 * per distinct visitor sorted by visit count. Only players who pass isWarpOwner with the
 * pw.admin.open permission can open it, and the search helper works over the warp's visitor list.
 * openMenu builds the list on an async task behind a cancellable VISITED_PLAYERS event, and skips
 * that work while clickGuard is locked. Click commands run as plain actions with no warp
 * placeholders. The menu slot returns to ManageWarpMenu, and any other click goes to the list
 * parent.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.MenuItem;
import com.obsavex.playerwarps.gui.search.VisitedPlayersSearchGui;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpVisitImpl;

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

public class VisitedPlayersMenu extends WarpListGui {

    public VisitedPlayersMenu(final ConfigurationSection config) {
        super(config);
        this.addItemKeys("items", "clickable-items");
        // Searches run over the selected warp's visit list as stored, which can hold the same UUID
        // more than once.
        this.searchGui = new VisitedPlayersSearchGui(this, playerGUI -> playerGUI.getPlayerWarp().getWarpVisit().getWarpVisited());
    }

    @Override
    public String getGuiName() {
        return this.config.getString("name", "visitedplayers");
    }

    @Override
    public MenuInventory openMenu(Player player, Consumer<Inventory> after, Function<String, String> titleFunction) {
        if (!this.canOpen(player) || !this.isOpenable())
            return null;
        final WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
        final PlayerGuiState playerGUI = (PlayerGuiState) wPlayer.getGUIPlayer();
        final Warp playerWarp = playerGUI.getPlayerWarp();
        // Non-owners without pw.admin.open get warp-dont-own and nothing opens.
        if (!playerWarp.isWarpOwner(player, "pw.admin.open")) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLanguageSection(player), "lang.errors.warp-dont-own"));
            return null;
        }
        // A pending search with no chosen players shows the results screen instead of the list.
        if (playerGUI.getSearch() != null && playerGUI.getSelectedPlayers() == null)
            return this.searchGui.buildResultsGui(wPlayer);
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(wPlayer, titleFunction == null ? this.defaultTitle : titleFunction.apply(this.defaultTitle), PlayerWarpMenuEvent.MenuType.VISITED_PLAYERS);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled() || this.clickGuard.isLocked(player.getUniqueId())) return;
            List<MenuItem> menuItems = this.createItems(player);
            // When the config already produced items, no visitor icons are added. Otherwise the
            // chosen players are used, or the warp's full visit list.
            List<UUID> visitedPlayers = !menuItems.isEmpty() ? Collections.<UUID>emptyList() : playerGUI.getSelectedPlayers() == null ? playerWarp.getWarpVisit().getWarpVisited() : playerGUI.getSelectedPlayers();
            // One icon per visitor, sorted by how often they visited
            visitedPlayers.stream().distinct().forEach(warp -> {
                // Each distinct visitor rescans the whole list, so the count equals how many times
                // that UUID appears.
                long count = visitedPlayers.stream().filter(storedWarp -> storedWarp.equals(warp)).count();
                menuItems.add(new MenuItem(() ->
                        ((WarpVisitImpl)playerWarp.getWarpVisit()).createVisitorIcon(warp, count, this), null, count).withComparator((o1, o2) -> Long.compare((Long) o2.value, (Long) o1.value)));
            });
            MenuInventory inventory = super.createInventory(s -> this.parsePlaceholders(event.getTitle(), playerGUI, menuItems));
            // The selection is cleared after the inventory is created, so the next open shows
            // every visitor again.
            playerGUI.setSelectedPlayers(null);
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
        // Commands run through runAction, so %warp% placeholders are not replaced in this menu.
        this.runClickCommands(player, event.getSlot(), event.getClick(), command -> MessageSender.runAction(player, command), "clickable-items", "items");
        ConfigurationSection config = this.config.getConfigurationSection("clickable-items");
        if (config == null) return true;
        // The menu slot goes back to ManageWarpMenu, which runs its own ownership check again.
        if (ItemUtils.getSlots(config, "menu.slot", player).contains(event.getSlot())) {
            this.configManager.getMenu(ManageWarpMenu.class).open(player);
            return true;
        }
        return super.onClick(event, inventory);
    }

}
