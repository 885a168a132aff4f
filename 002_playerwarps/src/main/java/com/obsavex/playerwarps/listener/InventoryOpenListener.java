package com.obsavex.playerwarps.listener;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryOpenEvent;

public class InventoryOpenListener extends PluginListener<WarpManager> {

    public InventoryOpenListener(PlayerWarpsPlugin plugin, WarpManager warpManager) {
        super(plugin, warpManager);
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!this.warpManager.messagesEnabled) return;
        Player player = (Player) event.getPlayer();
        Bukkit.getScheduler().runTaskLaterAsynchronously(this.plugin, () -> ItemUtils.refreshInventory(player), 5L);
    }
}
