/*
 * On join it sends the join message and, once the warp manager is loaded, updates the player's
 * record off the main thread. The update refreshes the name, clears last-played, purges the limit,
 * delivers stored offline messages and takes any pending warp. On quit it stores a last-played
 * time for players who own warps and resets their GUI state.
 */
package com.obsavex.playerwarps.listeners;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.messaging.JoinMessageSender;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class WarpEventListener extends PluginListener<PlayerWarpsImpl> {

    public WarpEventListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        super(plugin, warpManager);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        new JoinMessageSender(player, plugin).send();

        // Before loading finishes only the join message is sent, and the player data work is
        // skipped for this join.
        if (!this.warpManager.loaded) return;
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            WPlayer wPlayer = this.warpManager.getWarpPlayer(player.getUniqueId());
            wPlayer.refreshName();

            // Pairs with onPlayerQuit, which sets a last-played time again only for players who
            // own warps.
            wPlayer.setLastPlayed(null);
            wPlayer.purgeLimit();

            // The title line is sent only when at least one stored message exists.
            if (!wPlayer.getMessages().isEmpty()) {
                MessageSender.sendMessage((CommandSender) player,
                        ConfigUtils.getMessage(ConfigUtils.getLang(player),
                        "lang.offline-title"));
            }

            // A copy is iterated so manageMessage can change the player's message list without
            // breaking the loop.
            for (String message : new ArrayList<>(wPlayer.getMessages())) {
                MessageSender.sendMessage((CommandSender) player, message);
                wPlayer.manageMessage(message, false);
            }

            // Without a database the pending warp stays stored and is not used on this join.
            if (this.warpManager.getDatabase() == null) return;

            Warp warp = wPlayer.getPendingWarp();
            if (warp == null) return;
            // Cleared before the teleport so the pending warp is used only once.
            wPlayer.setPendingWarp(null);
            warp.getWarpLocation().teleportLocation(player, wPlayer, null);
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            WPlayer wPlayer = this.warpManager.getWarpPlayer(event.getPlayer().getUniqueId());
            // Players who own no warp get no last-played time on quit.
            if (wPlayer.getWarps(true).size() > 0) {
                wPlayer.setLastPlayed(System.currentTimeMillis());
            }
            wPlayer.getGUIPlayer().reset();
        });
    }
}
