/*
 * Base for config-driven menus that react to being closed. On close it runs the configured close
 * actions for the player, with the player's current warp filled into each one, and it can reopen
 * the previous view. Every constructor resets the static manager and registry from
 * PlayerWarpsImpl, so all instances share them.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.ItemRegistry;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.core.menu.ItemCache;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;

public abstract class ClosableGui extends ConfigGui
        implements GuiHelper {

    protected static PlayerWarpsImpl playerManager;
    protected static ItemRegistry configManager;

    public ClosableGui(ConfigurationSection config) {
        super(config);
        playerManager = PlayerWarpsImpl.getInstance();
        configManager = playerManager.getGuiHandler();
    }

    @Override
    public boolean onClose(InventoryCloseEvent event, MenuInventory manager) {
        Player player = (Player) event.getPlayer();
        Warp warp = playerManager.getWarpPlayer(player.getUniqueId())
                .getGUIPlayer().getPlayerWarp();
        // Each action has %warp_display% and %warp% replaced, so "warp %warp%" with a warp named
        // spawn becomes "warp spawn". When no warp is selected, the text runs unchanged.
        this.config.getStringList("close-actions")
            .forEach(action -> MessageSender.runCommand(player, action, s -> warp == null ?
                    s : s.replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName())));
        if (!this.config.getBoolean("open-previous")) {
            return false;
        }
        // A player who is moving to another menu is not sent back to the previous one.
        if (!this.getSwitchingPlayers().contains(player.getUniqueId())) {
            this.updateViewer(player);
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
