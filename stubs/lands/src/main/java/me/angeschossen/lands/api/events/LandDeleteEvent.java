// Stand-in for Lands' event: a land is about to be deleted.
package me.angeschossen.lands.api.events;

import me.angeschossen.lands.api.land.Land;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandDeleteEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Land land;

    public LandDeleteEvent(Land land) {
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
