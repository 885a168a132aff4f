package com.obsavex.playerwarps.listener;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;
import com.obsavex.playerwarps.utils.messaging.JoinMessageSender;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener extends PluginListener<WarpManager> {

    public PlayerJoinListener(PlayerWarpsPlugin plugin, WarpManager warpManager) {
        super(plugin, warpManager);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        new JoinMessageSender(player, plugin).send();

        if (!this.warpManager.messagesEnabled) return;
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            WPlayer wPlayer = this.warpManager.getWarpPlayer(player.getUniqueId());
            wPlayer.refreshName();

            wPlayer.setLastPlayed(null);
            wPlayer.purgeLimit();

            if (!wPlayer.getMessages().isEmpty()) {
                MessageUtils.sendMessage((CommandSender) player,
                        ConfigUtils.getMessage(ConfigUtils.getLanguageConfig(),
                        "lang.offline-title"));
            }

            for (String message : new ArrayList<>(wPlayer.getMessages())) {
                MessageUtils.sendMessage((CommandSender) player, message);
                wPlayer.manageMessage(message, false);
            }

            if (this.warpManager.getTeleportHandler() == null) return;

            Warp warp = wPlayer.getPendingWarp();
            if (warp == null) return;
            wPlayer.setPendingWarp(null);
            warp.getWarpLocation().teleportLocation(player, wPlayer, null);
        });
    }
}
