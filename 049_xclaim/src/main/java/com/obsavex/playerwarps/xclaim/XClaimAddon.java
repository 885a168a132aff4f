package com.obsavex.playerwarps.xclaim;

import codes.wasabi.xclaim.api.Claim;
import codes.wasabi.xclaim.api.enums.Permission;

import com.obsavex.playerwarps.api.expansion.WAddon;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.Player;

public class XClaimAddon extends WAddon {

    /*
    This class represents an addon whose settings live under 'addons.xclaim' in the expansion config.
     */

    //Is this expansion enabled? Make sure to implement the plugin required like this:
    @Override
    public boolean isEnabled() {
        // Both the XClaim plugin and the config flag are required.
        return Bukkit.getPluginManager().getPlugin("XClaim") != null && expansionConfig.getBoolean("addons.xclaim.enabled");
    }

    @Override
    public String getName() {
        return "XClaim Addon";
    }

    @Override
    public void onLoad() {

    }

    // Returns null when the player is allowed, otherwise a task that tells the player why not.
    @Override
    public Runnable isAuthorized(Player player) {
        Chunk chunk = player.getLocation().getChunk();
        Claim claim = Claim.getByChunk(chunk);
        // An unclaimed chunk or a claim without an owner counts as outside; it is refused only
        // when only-land is set.
        if (claim == null || claim.getOwner() == null) {
            if (!expansionConfig.getBoolean("addons.xclaim.only-land"))
                return null;
            return () -> api.sendMessage(player, expansionConfig.getString("addons.xclaim.lang.not-in-claim"));
        }
        boolean trustedPlayers = expansionConfig.getBoolean("addons.xclaim.trusted-players");
        // Owners always pass; anyone else passes only when trusted-players is true and the claim
        // grants them BUILD.
        if (!claim.getOwner().getUniqueId().equals(player.getUniqueId()) &&
                !(trustedPlayers && claim.getUserPermission(player, Permission.BUILD)))
            return () -> api.sendMessage(player, expansionConfig.getString("addons.xclaim.lang.dont-own-claim"));
        return null;
    }
}
