// Stand-in for KingdomsX's event: a kingdom is about to give up a land.
package org.kingdoms.events.lands;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.kingdoms.constants.land.Land;

public class UnclaimLandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Land land;

    public UnclaimLandEvent(Land land) {
        this.land = land;
    }

    public Land getLand() {
        return this.land;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
