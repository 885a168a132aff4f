// Stand-in for IridiumSkyblock's event: an island is about to be deleted.
package com.iridium.iridiumskyblock.api;

import com.iridium.iridiumskyblock.database.Island;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IslandDeleteEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Island island;

    public IslandDeleteEvent(Island island) {
        this.island = island;
    }

    public Island getIsland() {
        return this.island;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
