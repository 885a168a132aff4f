/*
 * Finishes a warp password prompt. The next chat message from a player with an entry in
 * TeleportCommand.pendingWarps is hidden, compared with the warp's password, and on a match starts
 * the teleport.
 */
package com.obsavex.playerwarps.listeners;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.commands.TeleportCommand;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.PlayerWarp;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class WarpChatListener extends PluginListener {

    public WarpChatListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        super(plugin, warpManager);
    }

    /**
     * LOWEST runs this before other chat handlers, so cancelling keeps the password out of chat.
     * An already cancelled message leaves the pending entry in place.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Removing the entry first gives one attempt per prompt; after a wrong password the player
        // must start over.
        PlayerWarp playerWarp = TeleportCommand.pendingWarps.remove(player.getUniqueId());
        if (playerWarp == null) return;
        event.setCancelled(true);

        // Color codes are stripped on both sides, so a colored stored password matches the same
        // text typed plain.
        if (!ChatColor.stripColor(playerWarp.getWarpPassword()).equals(ChatColor.stripColor(event.getMessage()))) {
            MessageSender.sendMessage((CommandSender) player,
                    ConfigUtils.getMessage(ConfigUtils.getLang(),
                    "lang.errors.wrong-password"));
            return;
        }

        TeleportCommand.teleportQueue.put(player.getUniqueId(), playerWarp);
        // The teleport cause stored for this player is removed and passed on; it is null when none
        // was stored.
        playerWarp.getWarpLocation().teleportWarp(player, TeleportCommand.teleportCauses.remove(player.getUniqueId()));
    }
}
