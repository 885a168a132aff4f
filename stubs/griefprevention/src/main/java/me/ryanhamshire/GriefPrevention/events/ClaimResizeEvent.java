// Stand-in for GriefPrevention's event: a claim is resized.
package me.ryanhamshire.GriefPrevention.events;

import me.ryanhamshire.GriefPrevention.Claim;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Cannot be cancelled here, unlike GriefPrevention's claim resize event.
 */
public class ClaimResizeEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Claim from;
    private final Claim to;

    public ClaimResizeEvent(Claim from, Claim to) {
        this.from = from;
        this.to = to;
    }

    public Claim getFrom() {
        return this.from;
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
