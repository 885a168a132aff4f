package com.obsavex.playerwarps.listener;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.commands.subcommands.PlayerStates;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;
import com.obsavex.playerwarps.warp.PlayerWarp;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatListener extends PluginListener {

    public PlayerChatListener(PlayerWarpsPlugin plugin, WarpManager warpManager) {
        super(plugin, warpManager);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        PlayerWarp playerWarp = PlayerStates.passwordWaiting.remove(player.getUniqueId());
        if (playerWarp == null) return;
        event.setCancelled(true);

        if (!ChatColor.stripColor(playerWarp.getWarpPassword()).equals(ChatColor.stripColor(event.getMessage()))) {
            MessageUtils.sendMessage((CommandSender) player,
                    ConfigUtils.getMessage(ConfigUtils.getLanguageConfig(),
                    "lang.errors.wrong-password"));
            return;
        }

        PlayerStates.passwordVerified.put(player.getUniqueId(), playerWarp);
        playerWarp.getWarpLocation().teleportWarp(player);
    }
}
