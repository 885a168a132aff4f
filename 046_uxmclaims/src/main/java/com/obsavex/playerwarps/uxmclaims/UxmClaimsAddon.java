/*
 * Ties player warps to uxmClaims claims: it decides whether a player may act on their current
 * spot, creates a warp at each new claim's spawn, and removes warps lying inside a deleted claim.
 * The addon counts as enabled only when the uxmClaims plugin is loaded and the config flag is on.
 * onLoad registers it for Bukkit and claim events and reads the warp-name template that
 * onTownCreate relies on, so it must run before any claim is created. unload unregisters only the
 * claim-event side.
 */
package com.obsavex.playerwarps.uxmclaims;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.uxplima.claim.bukkit.api.UxmClaimBukkitAPI;
import com.uxplima.claim.bukkit.api.annotation.ClaimEventHandler;
import com.uxplima.claim.domain.event.ClaimCreateEvent;
import com.uxplima.claim.domain.event.ClaimDeleteEvent;
import com.uxplima.claim.domain.model.Claim;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class UxmClaimsAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // Both checks must pass; with the plugin absent the config flag alone does not enable the
        // addon.
        return Bukkit.getPluginManager().getPlugin("uxmClaims") != null
                && expansionConfig.getBoolean("addons.uxmclaims.enabled");
    }

    @Override
    public String getName() {
        return "uxmClaims Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Stored for onTownCreate, where the claim owner's name replaces every %player% in it.
        this.warpNameReplacement = expansionConfig.getString("addons.uxmclaims.warp-name-creation");
        UxmClaimBukkitAPI.getInstance().registerEvent(this);
    }

    @Override
    public void unload() {
        UxmClaimBukkitAPI.getInstance().unregisterEvent(this);
    }

    /**
     * Returns null when the player is allowed, otherwise a Runnable that sends the matching denial
     * message when the caller runs it.
     */
    public Runnable isAuthorized(Player player) {
        Location location = player.getLocation();
        Claim claim = UxmClaimBukkitAPI.getInstance().claimFacade()
                .getByLocation(new com.uxplima.claim.domain.model.vo.Location(location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
        if (claim == null) {
            // Outside any claim the player is allowed unless only-land is set.
            if (!expansionConfig.getBoolean("addons.uxmclaims.only-land")) return null;
            return () -> api.sendMessage(player, expansionConfig.getString("addons.uxmclaims.lang.not-in-claim"));
        }

        boolean trustedPlayers = expansionConfig.getBoolean("addons.uxmclaims.trusted-members");
        // The owner always passes; a non-owner passes only if trusted-members is on and they are a
        // key in the claim's member map, so with trusted-members off a member still gets the
        // denial.
        if (!player.getUniqueId().equals(claim.getOwnerUid()) && (!trustedPlayers
                || !claim.getMembers().containsKey(player.getUniqueId()))) return () ->
                api.sendMessage(player, expansionConfig.getString("addons.uxmclaims.lang.dont-own-claim"));
        return null;
    }

    @ClaimEventHandler
    public void onTownCreate(ClaimCreateEvent event) {
        if (!expansionConfig.getBoolean("addons.uxmclaims.create")) return;
        Claim claim = event.getClaim();
        WPlayer warpPlayer = api.getWarpPlayer(claim.getOwnerUid());
        com.uxplima.claim.domain.model.vo.Location spawnLocation = claim.getSpawnLocation();
        // The warp sits at the claim's spawn, with the world looked up by name.
        api.createPlayerWarp(warpNameReplacement.replace("%player%", warpPlayer.getName()),
                api.createWarpLocation(new Location(Bukkit.getWorld(spawnLocation.getWorld()),
                        spawnLocation.getX(), spawnLocation.getY(), spawnLocation.getZ()))
                , warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null
        );
    }

    @ClaimEventHandler
    public void onTownDisband(ClaimDeleteEvent event) {
        deleteTown(event.getClaim());
    }

    public void deleteTown(Claim oldClaim) {
        if (!expansionConfig.getBoolean("addons.uxmclaims.delete")) return;
        // Member UUIDs are gathered first and the owner is appended, so the owner's warps are
        // checked as well.
        List<UUID> uuids = oldClaim.getMembers().keySet().stream()
                .map(uuid -> Bukkit.getOfflinePlayer(uuid).getUniqueId()).collect(Collectors.toList());
        uuids.add(oldClaim.getOwnerUid());
        // remove every warp of the owner and members that lies inside the deleted claim
        uuids.stream()
                .filter(Objects::nonNull)
                .flatMap(uuid -> api.getWarpPlayer(uuid).getWarps(true).stream())
                .forEach(playerWarp -> {
                    WLocation loc = playerWarp.getWarpLocation();
                    if (loc == null) return;
                    Claim claim = UxmClaimBukkitAPI.getInstance().claimFacade()
                            .getByLocation(new com.uxplima.claim.domain.model.vo.Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ()));
                    // Only warps whose location resolves to a claim equal to the deleted one are
                    // removed; warps elsewhere are kept.
                    if (claim == null || !claim.equals(oldClaim)) return;
                    // Removal runs with the console as the sender.
                    playerWarp.removeWarp(false, Bukkit.getConsoleSender());
                });
    }

}
