/*
 * Links player warps to GriefDefender claims. Loading subscribes three claim-event handlers to the
 * GriefDefender event bus and keeps their subscriptions so unloading can cancel them, so onLoad
 * has to run before onUnload. A new claim can get an automatic warp at its lesser corner, and a
 * removed or changed claim can delete warps of its owner and trusted users. isAuthorized checks
 * whether a player stands in a claim they own or are trusted in. Each behavior is switched by its
 * own key under addons.griefdefender in the expansion config.
 */
package com.obsavex.playerwarps.griefdefender;

import com.griefdefender.api.GriefDefender;
import com.griefdefender.api.claim.Claim;
import com.griefdefender.api.claim.ClaimManager;
import com.griefdefender.api.event.ChangeClaimEvent;
import com.griefdefender.api.event.CreateClaimEvent;
import com.griefdefender.api.event.RemoveClaimEvent;
import com.griefdefender.lib.flowpowered.math.vector.Vector3i;
import com.griefdefender.lib.kyori.event.EventSubscription;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class GriefDefenderAddon extends WAddon {

    /**
     * Filled by onLoad and emptied by onUnload; it stays null until onLoad runs.
     */
    List<EventSubscription> subscriptions;

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("GriefDefender") != null &&
                this.expansionConfig.getBoolean("addons.griefdefender.enabled");
    }

    @Override
    public String getName() {
        return "GriefDefender Addon";
    }

    @Override
    public void onLoad() {
        this.subscriptions = new ArrayList<>();
        this.subscriptions.add(GriefDefender.getEventManager().getBus().subscribe(CreateClaimEvent.class, event -> this.onClaimCreate((CreateClaimEvent) event)));
        this.subscriptions.add(GriefDefender.getEventManager().getBus().subscribe(RemoveClaimEvent.class, event -> this.onClaimDelete((RemoveClaimEvent) event)));
        this.subscriptions.add(GriefDefender.getEventManager().getBus().subscribe(ChangeClaimEvent.class, event -> this.onClaimChange((ChangeClaimEvent) event)));
        // Name template for automatic warps; onClaimCreate replaces %player% with the claim
        // owner's name.
        this.warpNameReplacement = this.expansionConfig.getString("addons.griefdefender.warp-name-creation");
    }

    @Override
    public void onUnload() {
        // Cancelling each subscription stops the bus from calling these handlers, and clearing
        // lets a later onLoad start from an empty list.
        this.subscriptions.forEach(EventSubscription::unsubscribe);
        this.subscriptions.clear();
    }

    /**
     * Returns null when the player passes, otherwise a Runnable that sends the matching denial
     * message when run.
     */
    @Override
    public Runnable isAuthorized(Player player) {
        Location loc = player.getLocation();
        ClaimManager manager = GriefDefender.getCore().getClaimManager(loc.getWorld().getUID());
        // A world with no claim manager is treated like standing outside every claim.
        Claim claim = manager == null ? null : manager.getClaimAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        if (claim == null) {
            // Outside a claim the player passes unless only-land is set.
            if (!this.expansionConfig.getBoolean("addons.griefdefender.only-land")) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.griefdefender.lang.not-in-claim"));
        }
        // Only the owner and players in the claim's user trusts pass.
        if (!claim.getOwnerUniqueId().equals(player.getUniqueId()) && !claim.getUserTrusts().contains(player.getUniqueId()))
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.griefdefender.lang.dont-own-claim"));
        return null;
    }

    public void onClaimCreate(CreateClaimEvent event) {
        if (!this.expansionConfig.getBoolean("addons.griefdefender.create")) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(event.getClaim().getOwnerUniqueId());
        // The warp sits at the claim's lesser boundary corner, in the claim's own world.
        Vector3i location = event.getClaim().getLesserBoundaryCorner();
        // For example, a template of %player%-base with an owner named Sam gives the warp name
        // Sam-base.
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()),
                this.api.createWarpLocation(new Location(Bukkit.getWorld(event.getClaim().getWorldUniqueId()),
                        location.getX(), location.getY(), location.getZ())),
                warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    public void onClaimDelete(RemoveClaimEvent event) {
        this.deleteClaim(event.getClaim(), false);
    }

    public void onClaimChange(ChangeClaimEvent event) {
        this.deleteClaim(event.getClaim(), true);
    }

    /**
     * modified is false when a claim is removed and true when it changes; admin claims are never
     * touched, and the warps examined belong to each trusted user plus the owner.
     */
    public void deleteClaim(Claim claim, boolean modified) {
        if (!this.expansionConfig.getBoolean("addons.griefdefender.delete")) return;
        if (claim.isAdminClaim()) return;
        List<UUID> uuids = new ArrayList<>(claim.getUserTrusts());
        uuids.add(claim.getOwnerUniqueId());
        // Each player's warps are copied before streaming so that removeWarp inside the loop does
        // not alter the list being walked.
        uuids.stream().flatMap(uuid -> new ArrayList<>(this.api.getWarpPlayer(uuid).getWarps(true)).stream()).forEach(playerWarp -> {
            Location loc = playerWarp.getWarpLocation().getLocation();
            Claim lookingClaim = loc == null ? null : GriefDefender.getCore()
                    .getClaimAt(loc.getWorld().getUID(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
            // On change, a warp is only considered when GriefDefender still resolves its location
            // to this same claim; warps in another claim or in none are left alone.
            if (modified && (lookingClaim == null ||  !claim.getUniqueId().equals(lookingClaim.getUniqueId()))) return;

            boolean contains = loc != null && claim.contains(
                    loc.getBlockX(),
                    loc.getBlockY(),
                    loc.getBlockZ(), true);
            // On removal, warps inside the claim go; on change, warps now outside it go.
            if (!modified) contains = !contains;
            // On removal, a warp inside the claim gives contains true, flipped to false, so it is
            // removed; one outside gives false, flipped to true, and stays. A warp with no
            // location is never removed.
            if (loc != null && !contains) {
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
            }
        });
    }
}
