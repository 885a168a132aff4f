/*
 * Forwards per-player reads and writes to one static Cooldown named "teleport", so teleports and
 * any other caller of this class share that instance, kept apart from the rate, set and visit
 * cooldowns.
 */
package com.obsavex.playerwarps.utils.cooldown;

import com.obsavex.playerwarps.cooldown.Cooldown;

import org.bukkit.entity.Player;

/**
 * The teleport cooldown (settings.teleport.cooldown), which the pwarp refresh button also uses.
 */
public final class TeleportCooldowns {

    private static final Cooldown COOLDOWN = new Cooldown("teleport") {
    };

    private TeleportCooldowns() {
    }

    public static Cooldown.CooldownEntry getCooldown(Player player) {
        return COOLDOWN.getCooldown(player);
    }

    public static void setCooldown(Player player, int seconds) {
        COOLDOWN.setCooldown(player, seconds);
    }
}
