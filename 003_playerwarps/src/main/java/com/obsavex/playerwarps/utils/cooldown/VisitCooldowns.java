package com.obsavex.playerwarps.utils.cooldown;

import com.obsavex.playerwarps.cooldown.Cooldown;

import org.bukkit.entity.Player;

/**
 * The time after a counted visit during which the player's teleports count no visits
 * (settings.teleport.visits-cooldown).
 */
public final class VisitCooldowns {

    private static final Cooldown COOLDOWN = new Cooldown("visit") {
    };

    private VisitCooldowns() {
    }

    public static Cooldown.CooldownEntry getCooldown(Player player) {
        return COOLDOWN.getCooldown(player);
    }

    public static void setCooldown(Player player, int seconds) {
        COOLDOWN.setCooldown(player, seconds);
    }
}
