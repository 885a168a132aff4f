/*
 * Ties player warps to FactionsX land claims, and is active only when the FactionsX plugin is
 * loaded and the config enables it. On load it registers itself as an event listener. isAuthorized
 * checks the claim under the player and returns a Runnable that sends a denial message, or null to
 * allow. When a faction is about to disband, it can delete the disbanding player's warps that
 * stand inside that faction's land.
 */
package com.obsavex.playerwarps.factionsx;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.Warp;

import net.prosavage.factionsx.core.Faction;
import net.prosavage.factionsx.event.FactionPreDisbandEvent;
import net.prosavage.factionsx.manager.GridManager;
import net.prosavage.factionsx.persist.data.FLocation;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class FactionsXAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("FactionsX") != null
                && this.expansionConfig.getBoolean("addons.factionsx.enabled");
    }

    @Override
    public String getName() {
        return "FactionsX Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
    public Runnable isAuthorized(Player player) {
        Faction faction = GridManager.INSTANCE.getFactionAt(player.getLocation().getChunk());
        // Unclaimed system land is allowed unless only-land is set.
        if (faction.isSystemFaction()) {
            if (this.expansionConfig.getBoolean("addons.factionsx.only-land")) {
                return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.factionsx.lang.not-in-claim"));
            }
            return null;
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.factionsx.faction-members");
        // Only the leader passes, plus members when faction-members is true; a member with the
        // flag false gets dont-own-claim.
        if (!faction.getLeader().getUuid().equals(player.getUniqueId()) && (!trustedPlayers
                || faction.getFactionMembers().stream().noneMatch(x -> x.equals(player.getUniqueId())))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.factionsx.lang.dont-own-claim"));
        }
        return null;
    }

    @EventHandler
    public void onFactionsDisband(FactionPreDisbandEvent event) {
        if (!this.expansionConfig.getBoolean("addons.factionsx.delete")) return;
        // Looks up warps by the UUID of the player behind the disband event.
        for (Warp playerWarp : this.api.getWarpPlayer(event.getFPlayer().getUuid()).getWarps(true)) {
            WLocation loc = playerWarp.getWarpLocation();
            // Block coordinates become chunk coordinates by flooring and shifting right by 4: x =
            // -1.5 floors to -2, and -2 >> 4 is -1.
            Faction faction = GridManager.INSTANCE.getFactionAt(new FLocation(
                    (int) Math.floor(loc.getX()) >> 4, (int) Math.floor(loc.getZ()) >> 4, loc.getWorld()
            ));
            // Keeps warps on system land or on another faction's claim.
            if (faction.isSystemFaction() || !event.getFaction().equals(faction)) continue;
            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }
}
