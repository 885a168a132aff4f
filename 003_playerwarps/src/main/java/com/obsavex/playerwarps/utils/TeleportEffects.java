package com.obsavex.playerwarps.utils;

import com.obsavex.playerwarps.PlayerWarpsPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Plays settings.teleport.sound ("NAME volume pitch", volume and pitch default to 1) to a player
 * who has just arrived at a warp, on the next server tick. An empty setting plays nothing.
 */
public class TeleportEffects {

    public TeleportEffects(PlayerWarpsPlugin plugin, Player player) {
        String sound = ConfigUtils.getConfig().getString("settings.teleport.sound", "");
        if (sound.isEmpty()) return;
        String[] parts = sound.split(" ");
        float volume = parts.length == 1 ? 1 : Float.parseFloat(parts[1]);
        float pitch = parts.length <= 2 ? 1 : Float.parseFloat(parts[2]);
        Bukkit.getScheduler().runTask(plugin, () -> player.playSound(player.getLocation(), Sound.valueOf(parts[0].toUpperCase()), volume, pitch));
    }
}
