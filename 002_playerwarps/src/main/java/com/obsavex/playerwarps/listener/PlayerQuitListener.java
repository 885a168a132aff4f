/*
 * On quit, fetches the player's warp record on an async task, stamps the current time as last
 * played only if getWarps(true) is non-empty, then resets their GUI state.
 */
package com.obsavex.playerwarps.listener;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.database.WarpManager;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener extends PluginListener<WarpManager> {

    public PlayerQuitListener(PlayerWarpsPlugin plugin, WarpManager warpManager) {
        super(plugin, warpManager);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // The lookup and update run off the main server thread.
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            WPlayer wPlayer = this.warpManager.getWarpPlayer(event.getPlayer().getUniqueId());
            // Players with no such warps keep their previous last-played value.
            if (wPlayer.getWarps(true).size() > 0) {
                wPlayer.setLastPlayed(System.currentTimeMillis());
            }
            wPlayer.getGUIPlayer().reset();
        });
    }
}
