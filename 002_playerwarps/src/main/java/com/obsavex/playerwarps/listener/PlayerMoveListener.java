package com.obsavex.playerwarps.listener;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.commands.subcommands.PlayerStates;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerMoveListener extends PluginListener<WarpManager> {

    public PlayerMoveListener(PlayerWarpsPlugin plugin, WarpManager warpManager)  {
        super(plugin, warpManager);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if ((int) event.getFrom().getX() != (int) event.getTo().getX() ||
                (int) event.getFrom().getZ() != (int) event.getTo().getZ() ||
                (int) event.getFrom().getY() != (int) event.getTo().getY()) {

            Player player = event.getPlayer();
            if (!PlayerStates.teleportTasks.containsKey(player.getUniqueId())) return;
            PlayerStates.teleportTasks.remove(player.getUniqueId()).cancel();
            MessageUtils.sendMessage((CommandSender) event.getPlayer(),
                    ConfigUtils.getMessage(ConfigUtils.getLanguageConfig(),
                    "lang.errors.moved-while-teleporting"));
        }
    }
}
