/*
 * Links player warps to FactionsUUID land claims. When enabled, it checks whether a player may set
 * a warp where they stand, and when a faction disbands it deletes that player's warps inside the
 * faction's land. isAuthorized returns null to allow, or a Runnable that sends the configured
 * denial message. Both paths find the faction through Board at an FLocation built from a Bukkit
 * Location.
 */
package com.obsavex.playerwarps.factionsuuid;

import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.event.FactionDisbandEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.warp.Warp;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

@SuppressWarnings("unused")
public class FactionsUUIDAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("FactionsUUID") != null && this.expansionConfig.getBoolean("addons.factionsuuid.enabled");
    }

    @Override
    public String getName() {
        return "FactionsUUID Addon";
    }

    @Override
    public void onLoad() {
        // Registers this addon as a listener so onFactionsDisband receives disband events.
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
    public Runnable isAuthorized(final Player player) {
        Faction faction = Board.getInstance().getFactionAt(new FLocation(player.getLocation()));

        if (faction == null) {
            // Outside any faction land the player is allowed, unless only-land requires standing
            // in a claim.
            if (!this.expansionConfig.getBoolean("addons.factionsuuid.only-land")) return null;

            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.factionsuuid.lang.not-in-claim"));
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.factionsuuid.faction-members");
        // Denied unless the player's UUID string appears in some claim-ownership entry, or
        // faction-members is on and the player is one of the faction's members.
        if (!faction.getClaimOwnership().values().stream().anyMatch(x -> x.contains(player.getUniqueId().toString())) && (!trustedPlayers || !faction.getFPlayers().stream().anyMatch(x -> x.getId().equals(player.getUniqueId().toString())))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.factionsuuid.lang.dont-own-claim"));
        }
        return null;
    }

    @EventHandler
    public void onFactionsDisband(FactionDisbandEvent event) {
        if (!this.expansionConfig.getBoolean("addons.factionsuuid.delete")) return;

        for (Warp playerWarp : this.api.getWarpPlayer(UUID.fromString(event.getFPlayer().getId())).getWarps(true)) {
            Location loc = playerWarp.getWarpLocation().getLocation();

            if (loc == null) continue;

            Faction faction = Board.getInstance().getFactionAt(new FLocation(loc));
            if (faction == null) continue;

            // Only warps lying in the disbanded faction's land are removed, with the console as
            // sender.
            if (event.getFaction().equals(faction)) playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }
}
