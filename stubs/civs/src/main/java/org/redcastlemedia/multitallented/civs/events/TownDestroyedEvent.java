// Stand-in for Civs' event: a town is destroyed.
package org.redcastlemedia.multitallented.civs.events;

import org.redcastlemedia.multitallented.civs.towns.Town;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TownDestroyedEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Town town;

    public TownDestroyedEvent(Town town) {
        this.town = town;
    }

    public Town getTown() {
        return this.town;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
