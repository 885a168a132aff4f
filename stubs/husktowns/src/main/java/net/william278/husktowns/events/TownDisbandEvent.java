// Stand-in for HuskTowns' event: a town is about to be disbanded.
package net.william278.husktowns.events;

import net.william278.husktowns.town.Town;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TownDisbandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Town town;

    public TownDisbandEvent(Town town) {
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
