/*
 * Ties player warps to GriefPrevention claims: it allows warp placement only where the player owns
 * or is trusted in a claim, creates a warp when a claim is made, and removes warps when claims are
 * deleted, expire or shrink. onLoad must run first, since it registers this class and both
 * listener classes and reads the warp name template that onClaimCreate uses. Every removal path
 * goes through deleteClaim, which asks basicChecks for the claim's owner and managers and then
 * scans only those players' warps.
 */
package com.obsavex.playerwarps.griefprevention;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.griefprevention.event.ChangeEvent;
import com.obsavex.playerwarps.griefprevention.event.ModifiedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.ClaimPermission;
import me.ryanhamshire.GriefPrevention.GriefPrevention;
import me.ryanhamshire.GriefPrevention.events.ClaimCreatedEvent;
import me.ryanhamshire.GriefPrevention.events.ClaimDeletedEvent;
import me.ryanhamshire.GriefPrevention.events.ClaimExpirationEvent;
import me.ryanhamshire.GriefPrevention.events.ClaimResizeEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class GriefPreventionAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // Both are needed: the GriefPrevention plugin must be loaded and the addon flag set.
        return Bukkit.getPluginManager().getPlugin("GriefPrevention") != null && this.expansionConfig.getBoolean("addons.griefprevention.enabled");
    }

    @Override
    public String getName() {
        return "GriefPrevention Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new ChangeEvent(this), this.plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new ModifiedEvent(this), this.plugin);
        // Read once here, so onClaimCreate keeps this template until the next load.
        this.warpNameReplacement = this.expansionConfig.getString("addons.griefprevention.warp-name-creation");
    }

    /**
     * Returns null to allow the player, or a Runnable that sends the denial message, leaving it to
     * the caller to decide when to run it.
     */
    @Override
    public Runnable isAuthorized(Player player) {
        List<String> allowedWorlds = this.expansionConfig.getStringList("addons.griefprevention.allowed-worlds");

        // A listed world skips every claim check and is allowed.
        if (allowedWorlds.contains(player.getWorld().getName())) {
            return null;
        }

        Claim claim = GriefPrevention.instance.dataStore.getClaimAt(player.getLocation(), true, null);

        if (claim == null) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.griefprevention.lang.not-in-claim"));
        }

        ClaimPermission permission = claim.getPermission(String.valueOf(player.getUniqueId()));
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.griefprevention.trusted-players");

        // The owner is matched by name, ignoring case. A non-owner passes only when
        // trusted-players is on and the claim gives them some permission.
        if (!claim.getOwnerName().equalsIgnoreCase(player.getName()) && (!trustedPlayers || permission == null)) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.griefprevention.lang.dont-own-claim"));
        }

        return null;
    }

    @EventHandler
    public void onClaimCreate(ClaimCreatedEvent event) {
        if (!this.expansionConfig.getBoolean("addons.griefprevention.create")) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(event.getClaim().ownerID);
        // The warp sits at the claim's lesser boundary corner. With the template "%player%'s
        // claim" and owner Steve, the name becomes "Steve's claim".
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()),
                this.api.createWarpLocation(event.getClaim().getLesserBoundaryCorner()),
                warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onClaimDelete(ClaimDeletedEvent event) {
        this.deleteClaim(event.getClaim(), null);
    }

    @EventHandler
    public void onClaimExpire(ClaimExpirationEvent event) {
        this.deleteClaim(event.getClaim(), null);
    }

    @EventHandler
    public void onResizeClaim(ClaimResizeEvent event) {
        this.deleteClaim(event.getTo(), event.getFrom());
    }

    /**
     * With oldClaim null, removes each warp of the owner and managers that lies inside claim. With
     * oldClaim set, as on a resize, removes only warps inside oldClaim but outside claim. Other
     * players' warps in the claim are not touched.
     */
    public void deleteClaim(Claim claim, Claim oldClaim) {
        List<UUID> members = this.basicChecks(claim);

        if (members == null) return;

        members.stream()
                .flatMap(uuid -> new ArrayList<>(this.api.getWarpPlayer(uuid).getWarps(true)).stream())
                .forEach(playerWarp -> {
                    this.debug("Found warp " + playerWarp.getWarpName());
                    Location loc = playerWarp.getWarpLocation().getLocation();

                    if (loc == null) {
                        this.debug("Warp location is null");
                        return;
                    }

                    if (oldClaim == null) {
                        boolean contains = claim.contains(loc, true, false);
                        if (contains) {
                            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
                        }
                        return;
                    }

                    // resized claim: only remove warps that were inside the old bounds but not the new ones
                    if (!oldClaim.contains(loc, true, false)) return;

                    // Example: a claim spanning x 0 to 100 shrinks to 0 to 40. A warp at x 50 is
                    // inside the old bounds and outside the new, so it is removed. A warp at x 30
                    // is kept.
                    boolean contains = claim.contains(loc, true, false);
                    if (contains) {
                        this.debug("Claim is inside, refusing to delete warp");
                        return;
                    }

                    playerWarp.removeWarp(false, Bukkit.getConsoleSender());
                });
    }

    /**
     * Returns null when deletion is disabled or the claim is an admin claim or a subclaim, which
     * stops deleteClaim. Otherwise returns the managers with the owner added last.
     */
    public List<UUID> basicChecks(Claim claim) {
        this.debug("Claim deleted: " + claim.getOwnerName() + " " + claim.getID());
        if (!this.expansionConfig.getBoolean("addons.griefprevention.delete")) {
            this.debug("delete claim is disabled");
            return null;
        }

        if (claim.isAdminClaim() || claim.parent != null) {
            this.debug("Claim is admin or subclaim, not deleting");
            return null;
        }

        this.debug("Executing delete claim checks");

        // Managers are held as strings, and UUID.fromString throws IllegalArgumentException on any
        // entry that is not a UUID.
        List<UUID> players = claim.managers.stream()
                .map(UUID::fromString)
                .collect(Collectors.toList());

        players.add(claim.ownerID);
        return players;
    }

    private void debug(String str) {
        // NONE, in any case, turns logging off. A missing key falls back to DEBUG, so logging
        // stays on.
        if (this.config.getString("settings.debug", "DEBUG").equalsIgnoreCase("NONE")) return;

        this.plugin.getLogger().info("[GriefPrevention Addon Debug] " + str);
    }
}
