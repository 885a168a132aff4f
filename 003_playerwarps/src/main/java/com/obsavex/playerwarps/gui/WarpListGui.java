/*
 * Paginated warp list menu that adds a search button and close handling. Clicks on the search slot
 * start the attached SearchGui, and other clicks go to paging. On close it runs the configured
 * close actions with warp placeholders, may reopen the previous view, and then defers to the
 * parent's close handling.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.core.menu.ItemCache;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.database.ItemRegistry;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public abstract class WarpListGui extends PaginatedGui
        implements GuiHelper {

    protected static PlayerWarpsImpl playerManager;
    protected static ItemRegistry configManager;
    protected static ItemRegistry menuRegistry;
    protected SearchGui<?> searchGui;

    public WarpListGui(ConfigurationSection config) {
        super(config);
        playerManager = PlayerWarpsImpl.getInstance();
        // Both static registry fields point at the same GuiHandler object, which every constructor
        // resets.
        configManager = menuRegistry = playerManager.getGuiHandler();
    }

    @Override
    public boolean onClose(InventoryCloseEvent event, MenuInventory manager) {
        Player player = (Player) event.getPlayer();
        Warp warp = playerManager.getWarpPlayer(player.getUniqueId())
                .getGUIPlayer().getPlayerWarp();
        this.config.getStringList("close-actions").forEach(action ->
                MessageSender.runCommand(player, action, s -> warp == null
                        ? s : s.replace("%warp_display%", warp.getWarpDisplayName())
                        .replace("%warp%", warp.getWarpName())));
        // The previous view is restored only when open-previous is set and the player is not
        // switching to another menu.
        if (this.config.getBoolean("open-previous") &&
                !this.getSwitchingPlayers().contains(player.getUniqueId())) {
            this.updateViewer(player);
        }
        return super.onClose(event, manager);
    }

    @Override
    public boolean onClick(InventoryClickEvent event, MenuInventory manager) {
        // A search click consumes the event, so paging and the parent handler see only other
        // clicks.
        return this.isSearchClick((Player) event.getWhoClicked(), event.getSlot())
                || super.onClick(event, manager);
    }

    public boolean isSearchClick(Player player, int slot) {
        ConfigurationSection searchSection = this.config.getConfigurationSection("search");
        // The slot is matched against search.item.slot resolved for this player, and
        // search.enabled must also be true. Subclasses assign searchGui, which runs the sign
        // input.
        if (searchSection != null && ItemUtils.getSlots(searchSection, "item.slot", player)
                .contains(slot) && searchSection.getBoolean("enabled")) {
            this.searchGui.runSearch(player);
            return true;
        }
        return false;
    }

    @Override
    public void onOpen() {

    }

    @Override
    public ItemCache getCache() {
        return this.cache;
    }
}
