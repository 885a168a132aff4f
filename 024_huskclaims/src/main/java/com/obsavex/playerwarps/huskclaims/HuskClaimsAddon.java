/*
 * Ties HuskClaims claims to player warps. It is active only when the HuskClaims plugin is loaded
 * and the config enables it, and it registers itself as an event listener on load. It limits warp
 * placement by claim ownership or trust, creates a warp for the player who makes a claim, and
 * removes warps inside a claim when that claim is deleted. Keys under addons.huskclaims switch
 * each of these behaviours.
 */
package com.obsavex.playerwarps.huskclaims;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.william278.huskclaims.BukkitHuskClaims;
import net.william278.huskclaims.api.HuskClaimsAPI;
import net.william278.huskclaims.claim.Claim;
import net.william278.huskclaims.event.BukkitCreateClaimEvent;
import net.william278.huskclaims.event.BukkitDeleteClaimEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class HuskClaimsAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("HuskClaims") != null && super.expansionConfig.getBoolean("addons.huskclaims.enabled");
    }

    @Override
    public String getName() {
        return "HuskClaims Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getPluginManager().registerEvents(this, super.plugin);
        // The template is read here and used by onTownCreate, which replaces %player% with the
        // creator's name.
        super.warpNameReplacement = super.expansionConfig.getString("addons.huskclaims.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(Player player) {
        Claim claim = HuskClaimsAPI.getInstance().getClaimAt(BukkitHuskClaims.Adapter.adapt(player.getLocation())).orElse(null);
        if (claim == null) {
            if (!super.expansionConfig.getBoolean("addons.huskclaims.only-land")) return null;

            return () -> super.api.sendMessage(player, super.expansionConfig.getString("addons.huskclaims.lang.not-in-town"));
        }
        boolean trustedPlayers = super.expansionConfig.getBoolean("addons.huskclaims.trusted-members");
        // The owner always passes. Anyone else passes only when trusted-members is true and their
        // UUID is a key in the claim's trusted map.
        if (!player.getUniqueId().equals(claim.getOwner().orElse(null)) && (!trustedPlayers || !claim.getTrustedUsers().containsKey(player.getUniqueId()))) {
            return () -> super.api.sendMessage(player, super.expansionConfig.getString("addons.huskclaims.lang.dont-own-town"));
        }
        return null;
    }

    @EventHandler
    public void onTownCreate(BukkitCreateClaimEvent event) {
        if (!super.expansionConfig.getBoolean("addons.huskclaims.create")) return;
        WPlayer warpPlayer = super.api.getWarpPlayer(event.getPlayer().getUniqueId());
        // With the template "%player%'s base" and player Steve, the warp is named "Steve's base"
        // and placed where the player stands.
        super.api.createPlayerWarp(super.warpNameReplacement.replace("%player%", warpPlayer.getName()),
                super.api.createWarpLocation(event.getPlayer().getLocation()), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(),
                null
        );
    }

    @EventHandler
    public void onTownDisband(BukkitDeleteClaimEvent event) {
        this.deleteTown(event.getClaim());
    }

    public void deleteTown(Claim oldClaim) {
        if (!super.expansionConfig.getBoolean("addons.huskclaims.delete")) return;
        // Only the claim owner and users in the claim's trusted map are scanned.
        List<UUID> uuids = new ArrayList<>(oldClaim.getTrustedUsers().keySet().stream().map(x -> Bukkit.getOfflinePlayer(x).getUniqueId()).collect(Collectors.toList()));
        // The owner is added only if not already present, so their warps are not scanned twice.
        oldClaim.getOwner().ifPresent(owner -> { if (!uuids.contains(owner)) uuids.add(owner); });
         uuids.stream().flatMap(uuid -> super.api.getWarpPlayer(uuid).getWarps(true).stream()).forEach(playerWarp -> {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Warps whose location can't be resolved are skipped.
            if (loc == null) return;

            Claim claim = HuskClaimsAPI.getInstance().getClaimAt(BukkitHuskClaims.Adapter.adapt(loc)).orElse(null);
            // Only warps that resolve to a claim equal to the deleted one are removed. Warps of
            // the same users elsewhere stay.
            if (claim == null || !claim.equals(oldClaim)) return;

            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        });
    }
}
