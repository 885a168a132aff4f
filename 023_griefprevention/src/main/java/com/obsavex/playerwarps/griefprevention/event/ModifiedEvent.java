/*
 * Passes a modified claim to the addon's deleteClaim with no previous claim, which removes the
 * owner's and managers' warps lying inside that claim.
 */
package com.obsavex.playerwarps.griefprevention.event;

import com.obsavex.playerwarps.griefprevention.GriefPreventionAddon;

import me.ryanhamshire.GriefPrevention.events.ClaimModifiedEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ModifiedEvent implements Listener {

    private final GriefPreventionAddon addon;

    public ModifiedEvent(GriefPreventionAddon addon) {
        this.addon = addon;
    }

    @EventHandler
    public void onClaimModified(ClaimModifiedEvent event) {
        this.addon.deleteClaim(event.getClaim(), null);
    }
}
