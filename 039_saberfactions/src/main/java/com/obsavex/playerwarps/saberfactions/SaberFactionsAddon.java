/*
 * Links a player-warps addon to the Factions plugin, enabled only when a plugin named "Factions"
 * is loaded and the config flag is set. On load it registers itself as a listener, so disbanding a
 * faction can delete the disbanding player's warps that lie in that faction's land. isAuthorized
 * checks the claim under a player and returns null to allow, or a Runnable that sends the matching
 * denial message.
 */
package com.obsavex.playerwarps.saberfactions;

import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.event.FactionDisbandEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class SaberFactionsAddon extends WAddon {

	@Override
	public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("Factions") != null && expansionConfig.getBoolean("addons.saberfactions.enabled");
	}
	
	@Override
	public String getName() {
		return "SaberFactions Addon";
	}
	
	@EventHandler
	public void onFactionsDisband(FactionDisbandEvent event) {
		if (!expansionConfig.getBoolean("addons.saberfactions.delete")) return;

        // Only warps of the player who caused the disband are scanned, and each removal uses the
        // console as sender.
        for (Warp warp : api.getWarpPlayer(event.getPlayer().getUniqueId()).getWarps(true)) {
            Location loc = warp.getWarpLocation().getLocation();

            if (loc == null) continue;

            Faction faction = Board.getInstance().getFactionAt(new FLocation(loc));
            // A warp whose chunk belongs to another faction, or to none, is kept.
            if (!event.getFaction().equals(faction)) continue;

            warp.removeWarp(false, Bukkit.getConsoleSender());
        }
	}

    @Override
    public void onLoad() {
        // Without this registration onFactionsDisband never fires.
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
     public Runnable isAuthorized(Player player) {
        FLocation fLoc = new FLocation(player.getLocation());
        Faction faction = Board.getInstance().getFactionAt(fLoc);
        // Unclaimed land allows the player unless only-land is set, in which case the not-in-claim
        // message is returned.
        if (faction == null) {
            if (!this.expansionConfig.getBoolean("addons.saberfactions.only-land")) {
                return null;
            }
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.saberfactions.lang.not-in-claim"));
        }
        boolean trusted = this.expansionConfig.getBoolean("addons.saberfactions.trusted-players");

        // Passes when the player is the faction's leader, or, with trusted-players enabled, is
        // listed among its members.
        if (!(faction.getFPlayerLeader().getId().equals(player.getUniqueId().toString()) || (trusted && faction.getFPlayers().stream().anyMatch(x -> x.getId().equals(player.getUniqueId().toString()))))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.saberfactions.lang.dont-own-claim"));
        }
        return null;
    }
}
