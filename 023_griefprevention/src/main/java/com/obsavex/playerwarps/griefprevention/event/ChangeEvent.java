/*
 * Passes the claim's new state to the addon's deleteClaim with no previous claim, which removes
 * the owner's and managers' warps inside its new bounds.
 */
package com.obsavex.playerwarps.griefprevention.event;

import com.obsavex.playerwarps.griefprevention.GriefPreventionAddon;

import me.ryanhamshire.GriefPrevention.events.ClaimChangeEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ChangeEvent implements Listener {

    private final GriefPreventionAddon addon;

    public ChangeEvent(GriefPreventionAddon addon) {
        this.addon = addon;
    }

    @EventHandler
    public void onClaimChange(ClaimChangeEvent event) {
        this.addon.deleteClaim(event.getTo(), null);
    }
}
