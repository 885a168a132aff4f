/*
 * Connects the Landlord land plugin to player warps. onLoad registers this object's event handlers
 * and stores the plugin handle and the warp-name template, so it must run before isAuthorized or
 * any handler uses them. isAuthorized checks the player's position against land ownership, a claim
 * creates a warp at the land, and an unclaim removes owner and friend warps inside it.
 */
package com.obsavex.playerwarps.landlord;

import biz.princeps.landlord.api.ILandLord;
import biz.princeps.landlord.api.IOwnedLand;
import biz.princeps.landlord.api.events.LandPostClaimEvent;
import biz.princeps.landlord.api.events.LandUnclaimEvent;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class LandLordAddon extends WAddon {

    /**
     * Set by casting the plugin in onLoad; null before that.
     */
    ILandLord landLord;

    @Override
    public boolean isEnabled() {
        // Short-circuits, so the config flag is read only when the plugin is present.
        return Bukkit.getPluginManager().getPlugin("Landlord") != null && this.expansionConfig.getBoolean("addons.landlord.enabled");
    }


    @Override
    public String getName() {
        return "LandLord Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
        this.landLord = (ILandLord) Bukkit.getServer().getPluginManager().getPlugin("Landlord");
        this.warpNameReplacement = this.expansionConfig.getString("addons.landlord.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(Player player) {
        // Null means the player is outside any claimed land.
        IOwnedLand land = this.landLord.getWGManager().getRegion(player.getLocation());
        if (land == null) {
            // Outside land the result is null unless only-land is set.
            if (!this.expansionConfig.getBoolean("addons.landlord.only-land")) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.landlord.lang.not-in-land"));
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.landlord.trusted-friends");
        // Denied unless the player owns the land or, with trusted-friends on, is one of its
        // friends; a friend is denied when the flag is off.
        if (!land.getOwner().equals(player.getUniqueId()) && (!trustedPlayers || !land.getFriends().contains(player.getUniqueId()))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.landlord.lang.dont-own-land"));
        }
        return null;
    }

    @EventHandler
    public void onLandCreate(LandPostClaimEvent e) {
        if (!this.expansionConfig.getBoolean("addons.landlord.create")) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(e.getPlayer().getUniqueId());
        // The %player% token in the template becomes the claimer's name, and the warp is placed at
        // a location from the claimed land.
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()),
                this.api.createWarpLocation(e.getLand().getALocation()), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onLandDelete(LandUnclaimEvent event) {
        if (!this.expansionConfig.getBoolean("addons.landlord.delete")) return;
        // Copied so the owner can be appended without changing the land's friend collection.
        List<UUID> uuids = new ArrayList<>(event.getLand().getFriends());
        uuids.add(event.getLand().getOwner());
        uuids.stream().flatMap(uuid -> this.api.getWarpPlayer(uuid).getWarps(true).stream())
                .forEach(playerWarp -> {
                    Location loc = playerWarp.getWarpLocation().getLocation();
                    // Warps whose location cannot be resolved are skipped.
                    if (loc == null) return;
                    IOwnedLand land = this.landLord.getWGManager().getRegion(loc);
                    // Only warps whose region is the unclaimed land are removed.
                    if (land != null && event.getLand().equals(land)) {
                        playerWarp.removeWarp(false, Bukkit.getConsoleSender());
                        return;
                    }
                });
    }

}
