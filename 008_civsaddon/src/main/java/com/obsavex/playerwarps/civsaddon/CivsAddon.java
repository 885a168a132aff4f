/*
 * Ties player warps to Civs towns: a warp is allowed only for a town owner, or for a member when
 * trusted-people is on, and outside any town only while only-land is off. When a town is destroyed
 * or a player leaves one, and delete is on, that player's or every member's warps inside the town
 * are removed.
 */
package com.obsavex.playerwarps.civsaddon;

import com.obsavex.playerwarps.api.expansion.WAddon;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.redcastlemedia.multitallented.civs.events.PlayerLeaveTownEvent;
import org.redcastlemedia.multitallented.civs.events.TownDestroyedEvent;
import org.redcastlemedia.multitallented.civs.towns.Town;
import org.redcastlemedia.multitallented.civs.towns.TownManager;

public class CivsAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("Civs") != null && this.expansionConfig.getBoolean("addons.civs.enabled");
    }

    @Override
    public String getName() {
        return "Civs Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
    public Runnable isAuthorized(Player player) {
        TownManager townManager = TownManager.getInstance();
        Town townInArea = townManager.getTownAt(player.getLocation());
        if (townInArea == null) {
            if (!this.expansionConfig.getBoolean("addons.civs.only-land")) return null;
            return () -> this.api.sendMessage(
                    player, this.expansionConfig.getString("addons.civs.lang.not-in-town"));
        }

        // Owners are always allowed; town members only when trusted people are enabled
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.civs.trusted-people");
        // A non-owner passes only if trusted-people is true and their UUID is a key in the town's
        // people map.
        if (!townInArea.getOwners().contains(player.getUniqueId())
                && (!trustedPlayers || !townInArea.getPeople().containsKey(player.getUniqueId()))) {
            return () -> this.api.sendMessage(player,
                    this.expansionConfig.getString("addons.civs.lang.dont-own-town"));
        }
        return null;
    }

    @EventHandler
    public void onTownDelete(TownDestroyedEvent event) {
        deleteTown(event.getTown());
    }

    @EventHandler
    public void onLeave(PlayerLeaveTownEvent event) {
        // The two-argument deleteTown does not check this setting itself, so the check is needed
        // here.
        if (!this.expansionConfig.getBoolean("addons.civs.delete")) return;
        deleteTown(event.getTown(), event.getUuid());
    }

    private void deleteTown(Town townEvent) {
        if (!this.expansionConfig.getBoolean("addons.civs.delete")) return;
        townEvent.getPeople().keySet().forEach(player -> deleteTown(townEvent, player));
    }

    private void deleteTown(Town townEvent, UUID uuid) {
        this.api.getWarpPlayer(uuid).getWarps(true).forEach(playerWarp -> {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Warps whose location cannot be resolved are skipped and kept.
            if (loc == null) return;
            Town town = TownManager.getInstance().getTownAt(loc);
            // Outside any town getTownAt gives null, so equals fails and the warp is kept; only
            // warps inside this same town are removed.
            if (!townEvent.equals(town)) return;

            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        });
    }

}
