// Stand-in for HuskTowns' event: a town is about to give up a chunk.
package net.william278.husktowns.events;

import net.william278.husktowns.town.Town;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class UnClaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Town town;

    public UnClaimEvent(Town town) {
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
