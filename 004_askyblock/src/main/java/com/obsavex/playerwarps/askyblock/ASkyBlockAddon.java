/*
 * Links ASkyBlock islands to player warps, active only when the ASkyBlock plugin is loaded and the
 * config enables it. onLoad registers the island event handlers and reads the warp name template,
 * which newIsland fills with the player's name to create a warp on a new or reset island.
 * isAuthorized returns a task that sends a denial message, or null to allow a warp where the
 * player stands. Island deletion removes the owner's warps that lie on the deleted island.
 */
package com.obsavex.playerwarps.askyblock;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.wasteofplastic.askyblock.ASkyBlock;
import com.wasteofplastic.askyblock.ASkyBlockAPI;
import com.wasteofplastic.askyblock.Island;
import com.wasteofplastic.askyblock.events.IslandNewEvent;
import com.wasteofplastic.askyblock.events.IslandPreDeleteEvent;
import com.wasteofplastic.askyblock.events.IslandResetEvent;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class ASkyBlockAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // A missing ASkyBlock plugin disables the addon whatever the config says.
        return Bukkit.getPluginManager().getPlugin("ASkyBlock") != null && this.expansionConfig.getBoolean("addons.askyblock.enabled");
    }

    @Override
    public String getName() {
        return "ASkyBlock Addon";
    }

    @Override
    public void onLoad() {
        // newIsland reads warpNameReplacement, so this must run before any island event is
        // handled.
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
        this.warpNameReplacement = this.expansionConfig.getString("addons.askyblock.warp-name-creation");
    }

    public Runnable isAuthorized(Player player) {
        // A null owner means the player is not standing on an owned island.
        UUID owner = ASkyBlock.getPlugin().getPlayers().getPlayerFromIslandLocation(player.getLocation());
        if (owner == null) {
            // Off-island warps are allowed (null) unless only-land is set.
            if (!this.expansionConfig.getBoolean("addons.askyblock.only-land")) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.askyblock.lang.not-in-island"));
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.askyblock.island-members");
        // The owner always passes; anyone else passes only when island-members is true and they
        // appear in the owner's island member list.
        if (!owner.equals(player.getUniqueId()) && (!trustedPlayers || !ASkyBlockAPI.getInstance().getIslandOwnedBy(owner).getMembers().contains(player.getUniqueId()))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.askyblock.lang.dont-own-island"));
        }
        return null;
    }

    @EventHandler
    public void onIslandNew(IslandNewEvent event) {
        this.newIsland(event.getPlayer(), event.getIslandLocation());
    }

    @EventHandler
    public void onIslandReset(IslandResetEvent event) {
        this.newIsland(event.getPlayer(), event.getLocation());
    }

    private void newIsland(Player player, Location location) {
        if (!this.expansionConfig.getBoolean("addons.askyblock.create")) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(player.getUniqueId());
        // The warp sits at the highest block above the island location; e.g. template "%player%
        // island" for Steve gives "Steve island".
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()), this.api.createWarpLocation(location.getWorld().getHighestBlockAt(location).getLocation()), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onIslandDelete(IslandPreDeleteEvent event) {
        if (!this.expansionConfig.getBoolean("addons.askyblock.delete")) return;
        for (Warp playerWarp : this.api.getWarpPlayer(event.getPlayerUUID()).getWarps(true)) {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Warps whose location cannot be resolved, or that lie outside every island, are
            // skipped.
            if (loc == null) continue;
            Island island = ASkyBlockAPI.getInstance().getIslandAt(loc);
            if (island == null) continue;
            // Comparing centers keeps only warps on the deleted island; they are removed with the
            // console as sender.
            if (island.getCenter().equals(event.getIsland().getCenter()))
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }
}
