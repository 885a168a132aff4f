/*
 * Connects the warp plugin to KingdomsX claims, with each step switched by a boolean in the
 * expansion config under addons.kingdomsx. onLoad registers the event listeners and reads the warp
 * name template, which onClaimCreate later fills with the claimer's name to place a warp at the
 * claimed land's center. isAuthorized checks the land the player stands in and returns null to
 * allow, or a Runnable that sends a denial message. Unclaiming land goes through deleteClaim,
 * which removes kingdom members' warps that lie in that land.
 */
package com.obsavex.playerwarps.kingdomsx;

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
import org.kingdoms.constants.kingdom.Kingdom;
import org.kingdoms.constants.land.Land;
import org.kingdoms.events.lands.ClaimLandEvent;
import org.kingdoms.events.lands.UnclaimLandEvent;

public class KingdomsXAddon extends WAddon {

    public boolean isEnabled() {
        // The addon counts as enabled only when KingdomsX is installed and the config switch is
        // true.
        return Bukkit.getPluginManager().getPlugin("KingdomsX") != null && this.expansionConfig.getBoolean("addons.kingdomsx.enabled");
    }

    public String getName() {
        return "KingdomsX Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getPluginManager().registerEvents(this, this.plugin);
        // This must be set before any claim event arrives, because onClaimCreate calls replace on
        // this template.
        this.warpNameReplacement = this.expansionConfig.getString("addons.kingdomsx.warp-name-creation");
    }

    public Runnable isAuthorized(Player player) {
        Location loc = player.getLocation();
        Land land = Land.getLand(loc);
        if (land == null) {
            // Outside any land the player is allowed unless only-land is true.
            if (!this.expansionConfig.getBoolean("addons.kingdomsx.only-land")) return null;
            return () -> api.sendMessage(player, this.expansionConfig.getString("addons.kingdomsx.lang.not-in-land"));
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.kingdomsx.trusted-members");
        //Player can definitely warp there.
        if (land.getKingdom().getKing().getId().equals(player.getUniqueId()) || trustedPlayers && land.getKingdom().getMembers().contains(player.getUniqueId())) return null;
            //Not the king and not a trusted member, lets tell them.
        else return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.kingdomsx.lang.dont-own-land"));
    }

    @EventHandler
    public void onClaimCreate(ClaimLandEvent event) {
        if (!this.expansionConfig.getBoolean("addons.kingdomsx.create")) return;
        // A warp is made only when the kingdom has no land locations at the time the event fires,
        // so later claims add none.
        if (event.getKingdom().getLandLocations().size() > 0) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(event.getLand().getClaimedBy());
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()), this.api.createWarpLocation(event.getLand().getLocation().getCenterLocation()), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onUnclaimLand(UnclaimLandEvent event) {
        this.deleteClaim(event.getLand());
    }

    public void deleteClaim(Land land) {
        if (!this.expansionConfig.getBoolean("addons.kingdomsx.delete")) return;
        Kingdom kingdom = land.getKingdom();
        List<UUID> uuids = new ArrayList<>(kingdom.getMembers());
        // The member list and each player's warps are copied so that removing a warp mid-stream
        // cannot change the list being walked.
        uuids.stream().flatMap(uuid -> new ArrayList<>(this.api.getWarpPlayer(uuid).getWarps(true)).stream()).forEach(playerWarp -> {
            Location loc = playerWarp.getWarpLocation().getLocation();
            Land lookingLand = Land.getLand(loc);
            // Warps outside any land, or in a different land, are kept.
            if (lookingLand == null || !lookingLand.equals(land)) return;
            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        });
    }
}
