// Stand-in for Towny's event: a town is about to be deleted.
package com.palmergames.bukkit.towny.event;

import com.palmergames.bukkit.towny.object.Town;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable, unlike Towny's; the town is deleted whatever listeners do.
 */
public class PreDeleteTownEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Town town;

    public PreDeleteTownEvent(Town town) {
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
