/*
 * Each time an inventory opens, once the warp manager is loaded, the player's inventory is resent
 * to the client.
 */
package com.obsavex.playerwarps.listeners;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryOpenEvent;

public class WarpInteractListener extends PluginListener<PlayerWarpsImpl> {

    public WarpInteractListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        super(plugin, warpManager);
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!this.warpManager.loaded) return;
        Player player = (Player) event.getPlayer();
        // Five ticks, about a quarter second at 20 ticks per second, gives the opened view time to
        // settle before the resend.
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> player.updateInventory(), 5L);
    }
}
