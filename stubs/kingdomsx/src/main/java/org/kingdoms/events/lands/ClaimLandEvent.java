// Stand-in for KingdomsX's event: a kingdom is about to claim a land.
package org.kingdoms.events.lands;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.kingdoms.constants.kingdom.Kingdom;
import org.kingdoms.constants.land.Land;

public class ClaimLandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    private final Land land;

    public ClaimLandEvent(Kingdom kingdom, Land land) {
        this.kingdom = kingdom;
        this.land = land;
    }

    public Kingdom getKingdom() {
        return this.kingdom;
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
