// Stand-in for Lands' event: a land's spawn is about to be removed.
package me.angeschossen.lands.api.events.land.spawn;

import me.angeschossen.lands.api.land.Land;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandSpawnRemoveEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Land land;

    public LandSpawnRemoveEvent(Land land) {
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
