/*
 * Checks a player against the Factions claim at their location and deletes their warps when a
 * faction disbands. isEnabled needs both the Factions plugin and the config flag, and onLoad
 * registers this object as a listener so the disband handler gets events. isAuthorized returns
 * null to allow, or a Runnable that sends the matching denial message.
 */
package com.obsavex.playerwarps.factions;

import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.event.EventFactionsDisband;
import com.massivecraft.massivecore.ps.PS;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class FactionsAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("Factions") != null
                && this.expansionConfig.getBoolean("addons.factions.enabled");
    }

    @Override
    public String getName() {
        return "Factions Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
    public Runnable isAuthorized(Player player) {
        // A null faction is treated as unclaimed land.
        Faction faction = BoardColl.get().getFactionAt(PS.valueOf(player.getLocation()));
        if (faction == null) {
            // With only-land off, a player standing in unclaimed land passes.
            if (!this.expansionConfig.getBoolean("addons.factions.only-land")) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.factions.lang.not-in-claim"));
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.factions.trusted-players");
        // Passes if the player leads the faction, or, when trusted-players is on, is any member of
        // it.
        if (!faction.getLeader().getUuid().equals(player.getUniqueId())
                && !(trustedPlayers && faction.getMPlayers().stream().anyMatch(x -> x.getUuid().equals(player.getUniqueId())))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.factions.lang.dont-own-claim"));
        }
        return null;
    }

    @EventHandler
    public void onFactionsDisband(EventFactionsDisband event) {
        if (!this.expansionConfig.getBoolean("addons.factions.delete")) return;
        // Only warps of the player named in the event are scanned, and only those inside the
        // disbanded faction's land are removed; warps without a location or in unclaimed land are
        // kept.
        for (Warp playerWarp : this.api.getWarpPlayer(event.getMPlayer().getUuid()).getWarps(true)) {
            Location loc = playerWarp.getWarpLocation().getLocation();
            if (loc == null) continue;
            Faction faction = BoardColl.get().getFactionAt(PS.valueOf(loc));
            if (faction == null) continue;

            if (event.getFaction().equals(faction))
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }
}
