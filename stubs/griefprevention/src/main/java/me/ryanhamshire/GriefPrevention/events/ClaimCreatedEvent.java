// Stand-in for GriefPrevention's event: a claim is made.
package me.ryanhamshire.GriefPrevention.events;

import me.ryanhamshire.GriefPrevention.Claim;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Cannot be cancelled here, unlike GriefPrevention's claim creation event.
 */
public class ClaimCreatedEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Claim claim;

    public ClaimCreatedEvent(Claim claim) {
        this.claim = claim;
    }

    public Claim getClaim() {
        return this.claim;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
