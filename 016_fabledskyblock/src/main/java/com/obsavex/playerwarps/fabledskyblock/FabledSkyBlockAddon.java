/*
 * Ties player warps to FabledSkyBlock islands. It lets a player create a warp only if they own the
 * island or are a member of it, and it creates a warp at each new island's overworld location.
 * When an island is deleted, it removes the owner's warps that lie on it, and it loads an unloaded
 * island before a teleport to its owner's warp. Settings come from the addons.fabledskyblock
 * config section, and the handlers fire only after onLoad registers this object as a listener.
 */
package com.obsavex.playerwarps.fabledskyblock;

import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.songoda.skyblock.api.SkyBlockAPI;
import com.songoda.skyblock.api.event.island.IslandCreateEvent;
import com.songoda.skyblock.api.event.island.IslandDeleteEvent;
import com.songoda.skyblock.api.island.Island;
import com.songoda.skyblock.api.island.IslandEnvironment;
import com.songoda.skyblock.api.island.IslandWorld;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class FabledSkyBlockAddon extends WAddon {

	@Override
	public boolean isEnabled() {
		// The addon is disabled if either the FabledSkyBlock plugin is absent or the config flag
		// is off.
		return Bukkit.getPluginManager().getPlugin("FabledSkyBlock") != null && this.expansionConfig.getBoolean("addons.fabledskyblock.enabled");
	}

	@Override
	public String getName() {
		return "FabledSkyBlock Addon";
	}

	@Override
	public void onLoad() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
		// onIslandCreate fills this template, so onLoad has to run before any island is created.
		this.warpNameReplacement = this.expansionConfig.getString("addons.fabledskyblock.warp-name-creation");
	}

	@Override
	public Runnable isAuthorized(Player player) {
		// A null result lets the player proceed, while a returned Runnable sends the denial
		// message; outside any island the player passes unless only-land is set.
		Island island = SkyBlockAPI.getIslandManager().getIslandAtLocation(player.getLocation());
		if (island == null) {
			if (!this.expansionConfig.getBoolean("addons.fabledskyblock.only-land")) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.fabledskyblock.lang.not-in-island"));
		}
		boolean trustedPlayers = this.expansionConfig.getBoolean("addons.fabledskyblock.island-members");
		// Denied unless the player owns the island, or member access is enabled and the player
		// holds any role on it.
		if (!island.getOwnerUUID().equals(player.getUniqueId()) && (!trustedPlayers || island.getRole(player) == null)) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.fabledskyblock.lang.dont-own-island"));
		}
		return null;
	}

	@EventHandler
	public void onIslandCreate(IslandCreateEvent event) {
		if (!this.expansionConfig.getBoolean("addons.fabledskyblock.create")) return;
		WPlayer warpPlayer = this.api.getWarpPlayer(event.getPlayer().getUniqueId());
		Location location = event.getIsland().getLocation(IslandWorld.OVERWORLD, IslandEnvironment.ISLAND);
		// With a template of %player%-island and a player named Steve, the warp is named
		// Steve-island.
		this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()), this.api.createWarpLocation(location), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
	}

    @EventHandler
    public void onIslandDelete(IslandDeleteEvent event) {
        if (!this.expansionConfig.getBoolean("addons.fabledskyblock.delete")) return;
		for (Warp warp : this.api.getWarpPlayer(event.getIsland().getOwnerUUID()).getWarps(true)) {
			Location loc = warp.getWarpLocation().getLocation();
			// Warps whose location cannot be resolved are skipped.
			if (loc == null) continue;
			Island island = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
			// Only warps standing on the deleted island are removed; the owner's warps elsewhere
			// remain.
			if (island != null && island.equals(event.getIsland())) {
				warp.removeWarp(false, Bukkit.getConsoleSender());
			}
		}
    }

	@EventHandler
	public void onWarpTeleport(PlayerWarpTeleportEvent event) {
		Warp warp = event.getPlayerWarp();
		// Make sure the warp owner's island is loaded before the player arrives
		Island island = SkyBlockAPI.getIslandManager().getIsland(warp.getWarpPlayer().getOfflinePlayer());
		if (island == null || island.isLoaded()) return;
		island.load();
		SkyBlockAPI.getIslandManager().updateBorder(island);
	}
}
