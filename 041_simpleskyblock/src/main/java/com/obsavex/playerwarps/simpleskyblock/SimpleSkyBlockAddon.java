/*
 * Decides, per player, whether a SimpleSkyblock island check allows an action, using the addon's
 * expansion config. isAuthorized returns null to allow, or a Runnable that sends the configured
 * denial message to the player.
 */
package com.obsavex.playerwarps.simpleskyblock;

import com.obsavex.playerwarps.api.expansion.WAddon;

import holiday.garet.skyblock.SimpleSkyblock;
import holiday.garet.skyblock.island.Island;
import holiday.garet.skyblock.island.SkyblockPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class SimpleSkyBlockAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // The SimpleSkyblock plugin must be loaded for the addon to count as enabled; the config
        // flag is read only when it is.
        if (Bukkit.getPluginManager().getPlugin("SimpleSkyblock") == null) return false;
        return this.expansionConfig.getBoolean("addons.simpleskyblock.enabled");
    }

    @Override
    public String getName() {
        return "SimpleSkyBlock Addon";
    }

    @Override
    public void onLoad() {

    }

    @Override
    public Runnable isAuthorized(Player player) {
        SkyblockPlayer sp = SimpleSkyblock.getPlugin(SimpleSkyblock.class).getSkyblockPlayer(player);
        // A player who is not visiting an island is allowed unless only-land is true, in which
        // case they get the not-in-island message.
        if (!sp.wasVisiting()) {
            if (!this.expansionConfig.getBoolean("addons.simpleskyblock.only-land")) return null;
            return () -> this.api.sendMessage(player,
                    this.expansionConfig.getString("addons.simpleskyblock.lang.not-in-island"));
        }
        Island island = sp.getVisiting().getIsland();
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.simpleskyblock.island-members");

        // Only the island leader, or a member when island-members is enabled, is allowed
        if (!island.getLeader().equals(player.getUniqueId())
                && (!trustedPlayers || !island.getMembers().contains(player.getUniqueId())))
            return () -> this.api.sendMessage(player,
                    this.expansionConfig.getString("addons.simpleskyblock.lang.dont-own-island"));
        // Reaching here means the player leads the visited island, or is one of its members while
        // island-members is on.
        return null;
    }
}
