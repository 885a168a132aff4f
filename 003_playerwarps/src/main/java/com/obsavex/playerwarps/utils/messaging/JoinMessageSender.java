package com.obsavex.playerwarps.utils.messaging;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Greets a joining player with lang.join-message of their language; an empty message sends
 * nothing. It is sent on the next tick so it follows the server's own join output.
 */
public class JoinMessageSender {

    private final Player player;
    private final PlayerWarpsPlugin plugin;

    public JoinMessageSender(Player player, PlayerWarpsPlugin plugin) {
        this.player = player;
        this.plugin = plugin;
    }

    public void send() {
        String message = ConfigUtils.getString(ConfigUtils.getLang(this.player), "lang.join-message");
        Bukkit.getScheduler().runTask(this.plugin, () -> MessageSender.sendMessage(this.player, message));
    }
}
