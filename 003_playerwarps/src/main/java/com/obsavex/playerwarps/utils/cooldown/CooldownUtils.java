/*
 * Keeps one static Cooldown named "set" and passes each read and write for a player to it, so all
 * callers share it, apart from the other cooldown classes' instances.
 */
package com.obsavex.playerwarps.utils.cooldown;

import com.obsavex.playerwarps.cooldown.Cooldown;

import org.bukkit.entity.Player;

/**
 * The cooldown between setting two warps (settings.set.cooldown).
 */
public final class CooldownUtils {

    private static final Cooldown COOLDOWN = new Cooldown("set") {
    };

    private CooldownUtils() {
    }

    public static Cooldown.CooldownEntry getCooldown(Player player) {
        return COOLDOWN.getCooldown(player);
    }

    public static void setCooldown(Player player, int seconds) {
        COOLDOWN.setCooldown(player, seconds);
    }
}
