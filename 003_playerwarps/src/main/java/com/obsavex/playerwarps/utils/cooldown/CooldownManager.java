/*
 * Wraps a single static Cooldown named "rate", and both methods hand the player straight to it, so
 * every caller reads and sets that one instance.
 */
package com.obsavex.playerwarps.utils.cooldown;

import com.obsavex.playerwarps.cooldown.Cooldown;

import org.bukkit.entity.Player;

/**
 * The cooldown between two ratings (settings.rate.rate-cooldown).
 */
public final class CooldownManager {

    private static final Cooldown COOLDOWN = new Cooldown("rate") {
    };

    private CooldownManager() {
    }

    public static Cooldown.CooldownEntry getCooldown(Player player) {
        return COOLDOWN.getCooldown(player);
    }

    public static void setCooldown(Player player, int seconds) {
        COOLDOWN.setCooldown(player, seconds);
    }
}
