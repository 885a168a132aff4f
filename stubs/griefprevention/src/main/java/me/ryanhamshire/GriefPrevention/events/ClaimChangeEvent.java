// Stand-in for GriefPrevention's event: a claim is changed.
package me.ryanhamshire.GriefPrevention.events;

import me.ryanhamshire.GriefPrevention.Claim;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Cannot be cancelled here, unlike GriefPrevention's claim change event.
 */
public class ClaimChangeEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Claim from;
    private final Claim to;

    public ClaimChangeEvent(Claim from, Claim to) {
        this.from = from;
        this.to = to;
    }

    public Claim getTo() {
        return this.to;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
