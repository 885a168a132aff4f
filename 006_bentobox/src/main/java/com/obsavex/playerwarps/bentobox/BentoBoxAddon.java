/*
 * Ties player warps to BentoBox islands. Warp creation is allowed only where the island check
 * passes, and island events create or remove warps. onLoad registers this object as a listener and
 * reads the warp name template, which onIslandCreate later uses. Both handlers receive every
 * IslandEvent and filter it by its reason.
 */
package com.obsavex.playerwarps.bentobox;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

import world.bentobox.bentobox.BentoBox;
import world.bentobox.bentobox.api.events.island.IslandEvent;
import world.bentobox.bentobox.database.objects.Island;

public class BentoBoxAddon extends WAddon {

    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("BentoBox") != null && this.expansionConfig.getBoolean("addons.bentobox.enabled");
    }

    public String getName() {
        return "BentoBox Addon";
    }

    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
        this.warpNameReplacement = this.expansionConfig.getString("addons.bentobox.warp-name-creation");
    }

    /**
     * A null result means the player may proceed; otherwise the returned Runnable sends the
     * matching denial message when run.
     */
    public Runnable isAuthorized(Player player) {
        Optional<Island> island = BentoBox.getInstance().getIslands().getIslandAt(player.getLocation());

        if (!island.isPresent()) {
            if (!expansionConfig.getBoolean("addons.bentobox.only-land")) return null; // we don't care if they're not on an island
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.bentobox.lang.not-in-island"));
        }

        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.bentobox.island-members");

        // The owner always passes; a non-owner passes only when island-members is true and they
        // are in the member set, so a member is refused if that option is false.
        if (!player.getUniqueId().equals(island.get().getOwner()) && (!trustedPlayers
                || !island.get().getMemberSet().contains(player.getUniqueId()))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.bentobox.lang.dont-own-island"));
        }
        return null;
    }

    @EventHandler
    public void onIslandCreate(IslandEvent event) {
        if (event.getReason() != IslandEvent.Reason.CREATED) return;

        if (!this.expansionConfig.getBoolean("addons.bentobox.create")) return;

        UUID uuid = event.getPlayerUUID();
        Location location = event.getLocation();
        WPlayer warpPlayer = this.api.getWarpPlayer(uuid);
        // For a template "%player% island" and a player named Steve, the warp is named "Steve
        // island". It is placed on the highest block in the event location's column.
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()), this.api.createWarpLocation(location.getWorld().getHighestBlockAt(location).getLocation()), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onIslandDelete(IslandEvent event) {
        // Any reason whose name contains DELETE matches; events without a player UUID are ignored.
        if (!event.getReason().name().contains("DELETE") || !this.expansionConfig.getBoolean("addons.bentobox.delete")
                || event.getPlayerUUID() == null) return;

        WPlayer warpPlayer = this.api.getWarpPlayer(event.getPlayerUUID());
        for (Warp playerWarp : warpPlayer.getWarps(true)) {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Island lookup needs a location, so warps without one are skipped.
            if (loc == null) continue;
            Optional<Island> island = BentoBox.getInstance().getIslands().getIslandAt(loc);
            // Comparing island centers removes only warps on the deleted island and keeps the
            // player's warps elsewhere.
            if (!island.isPresent() || island.get().getCenter() == null
                    || !island.get().getCenter().equals(event.getIsland().getCenter())) continue;
            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }
}
