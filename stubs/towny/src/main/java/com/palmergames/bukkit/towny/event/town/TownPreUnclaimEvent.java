// Stand-in for Towny's event: a town block is about to be unclaimed.
package com.palmergames.bukkit.towny.event.town;

import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable, unlike Towny's; the block is unclaimed whatever listeners do.
 */
public class TownPreUnclaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Town town;
    private final TownBlock townBlock;

    public TownPreUnclaimEvent(Town town, TownBlock townBlock) {
        this.town = town;
        this.townBlock = townBlock;
    }

    public Town getTown() {
        return this.town;
    }

    public TownBlock getTownBlock() {
        return this.townBlock;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
