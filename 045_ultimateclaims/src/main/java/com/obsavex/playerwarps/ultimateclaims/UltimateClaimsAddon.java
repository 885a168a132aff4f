/*
 * Ties warp handling to UltimateClaims land claims, using settings read from the expansion config.
 * isAuthorized lets a player set a warp only inside a claim they own, or are a member of when
 * trusted members are allowed. It returns null to allow and a message-sending Runnable to deny.
 * Claiming a chunk can create a warp for the claim owner, and deleting a claim can remove that
 * owner's warps inside it. onLoad must run before onClaimCreate, because it sets the warp name
 * template used there.
 */
package com.obsavex.playerwarps.ultimateclaims;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.songoda.ultimateclaims.UltimateClaims;
import com.songoda.ultimateclaims.api.events.ClaimChunkClaimEvent;
import com.songoda.ultimateclaims.api.events.ClaimDeleteEvent;
import com.songoda.ultimateclaims.claim.Claim;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class UltimateClaimsAddon extends WAddon {


    @Override public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("UltimateClaims") != null
                && this.expansionConfig.getBoolean("addons.ultimateclaims.enabled");
    }

    @Override public String getName() {
        return "UltimateClaims Addon";
    }

    @Override public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);

        this.warpNameReplacement = this.expansionConfig.getString("addons.ultimateclaims.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(final Player player) {
        final Claim claim = UltimateClaims.getInstance().getClaimManager().getClaim(player.getLocation().getChunk());
        if (claim == null) {
            // When only-land is off, standing outside any claim is allowed.
            if (!this.expansionConfig.getBoolean("addons.ultimateclaims.only-land"))
                return null;
            return () -> {
                this.api.sendMessage(player, this.expansionConfig.getString("addons.ultimateclaims.lang.not-in-claim"));
            };
        }
        final boolean trustedPlayers = this.expansionConfig.getBoolean("addons.ultimateclaims.trusted-members");
        // Denied unless the player owns the claim, or trusted-members is on and the player is in
        // the claim's member list.
        if (!claim.getOwner().getUniqueId().equals(player.getUniqueId()) && (!trustedPlayers ||
                !claim.getMembers().stream().anyMatch(x -> x.getUniqueId().equals(player.getUniqueId())))) {
            return () -> {
                this.api.sendMessage(player, this.expansionConfig.getString("addons.ultimateclaims.lang.dont-own-claim"));
            };
        }
        return null;
    }

    @EventHandler
    public void onClaimCreate(final ClaimChunkClaimEvent e) {
        if (!this.expansionConfig.getBoolean("addons.ultimateclaims.create"))
            return;
        final WPlayer warpPlayer = this.api.getWarpPlayer(e.getClaim().getOwner().getUniqueId());
        // Shifting by 4 turns a chunk index into the block coordinate of its corner: chunk 3 gives
        // 48, and chunk -2 gives -32. The variable y holds the block Z coordinate.
        int x = e.getChunk().getX() << 4;
        int y = e.getChunk().getZ() << 4;
        // The warp sits on the highest block at that corner, with zero yaw and pitch.
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()),
                this.api.createWarpLocation(new Location(e.getChunk().getWorld(),
                        x, e.getChunk().getWorld().getHighestBlockYAt(x, y), y,
                        0.0f, 0.0f)), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onClaimDelete(final ClaimDeleteEvent e) {
        if (!this.expansionConfig.getBoolean("addons.ultimateclaims.delete"))
            return;
        for (final Warp playerWarp : this.api.getWarpPlayer(e.getClaim().getOwner().getUniqueId()).getWarps(true)) {
            final Location loc = playerWarp.getWarpLocation().getLocation();
            if (loc == null)
                continue;
            // A warp is removed only if its chunk resolves to the deleted claim. Warps in
            // unclaimed chunks or in other claims are kept.
            final Claim claim = UltimateClaims.getInstance().getClaimManager().getClaim(loc.getChunk());
            if (claim != null) {
                if (!e.getClaim().equals(claim))
                    continue;
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
            }
        }
    }
}
