// Stand-in for Lands' event: a land's spawn is about to be set.
package me.angeschossen.lands.api.events.land.spawn;

import me.angeschossen.lands.api.land.Land;
import org.bukkit.Location;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandSpawnSetEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Land land;
    private final Location current;
    private final Location next;

    public LandSpawnSetEvent(Land land, Location current, Location next) {
        this.land = land;
        this.current = current;
        this.next = next;
    }

    public Land getLand() {
        return this.land;
    }

    public Location getCurrent() {
        return this.current;
    }

    public Location getNew() {
        return this.next;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
