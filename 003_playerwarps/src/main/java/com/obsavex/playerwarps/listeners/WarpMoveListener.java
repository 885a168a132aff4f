/*
 * Cancels a player's teleport cooldown when they move to another block during it, and tells them
 * why.
 */
package com.obsavex.playerwarps.listeners;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.commands.TeleportCommand;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;

public class WarpMoveListener extends PluginListener<PlayerWarpsImpl> {

    public WarpMoveListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager)  {
        super(plugin, warpManager);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Comparing block coordinates ignores head turns and moves within one block. Moving x from
        // 10.2 to 10.8 stays in block 10, but moving it to 11.1 cancels.
        if (event.getFrom().getBlockX() != event.getTo().getBlockX() ||
                event.getFrom().getBlockZ() != event.getTo().getBlockZ() ||
                event.getFrom().getBlockY() != event.getTo().getBlockY()) {

            Player player = event.getPlayer();
            // Only players with a running task in TeleportCommand.cooldownTasks are affected.
            if (!TeleportCommand.cooldownTasks.containsKey(player.getUniqueId())) return;
            // Removing the task as it is cancelled means a second move finds no entry and sends no
            // second message.
            TeleportCommand.cooldownTasks.remove(player.getUniqueId()).cancel();
            MessageSender.sendMessage((CommandSender) event.getPlayer(),
                    ConfigUtils.getMessage(ConfigUtils.getLang(),
                    "lang.errors.moved-while-teleporting"));
        }
    }
}
