/*
 * Checks whether a player stands on CrashClaim land they own or are listed on: isAuthorized
 * returns null to allow, or a Runnable that sends a configured denial message.
 */
package com.obsavex.playerwarps.crashclaims;

import com.obsavex.playerwarps.api.expansion.WAddon;

import net.crashcraft.crashclaim.CrashClaim;
import net.crashcraft.crashclaim.claimobjects.Claim;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CrashClaimsAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // The CrashClaim API calls in isAuthorized rely on this check that the plugin is loaded.
        return Bukkit.getPluginManager().getPlugin("CrashClaim") != null &&
                this.expansionConfig.getBoolean("addons.crashclaims.enabled");
    }

    @Override
    public String getName() {
        return "CrashClaims Addon";
    }

    @Override
    public void onLoad() {
    }

    @Override
    public Runnable isAuthorized(Player player) {
        Claim claim = CrashClaim.getPlugin().getApi().getClaim(player.getLocation());
        // Outside any claim, only-land decides: false allows (null), true returns the not-in-claim
        // message.
        if (claim == null) {
            if (!this.expansionConfig.getBoolean("addons.crashclaims.only-land"))
                return null;

            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.crashclaims.lang.not-in-claim"));
        }

        boolean allowMembers = this.expansionConfig.getBoolean("addons.crashclaims.trusted-players");
        // Owners always pass; players in the claim's player-permission map pass only when
        // trusted-players is true.
        if (claim.getOwner().equals(player.getUniqueId()) /* Checks if player is owner */
                || (allowMembers && claim.getPerms().getPlayerPermissions().containsKey(player.getUniqueId()))) {
            return null;
        }
        return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.crashclaims.lang.dont-own-claim"));
    }
}
