// Stand-in for SuperiorSkyblock2's event: a player disbands an island.
package com.bgsoftware.superiorskyblock.api.events;

import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable, unlike SuperiorSkyblock2's event; the island is removed after this is called
 * whatever listeners do.
 */
public class IslandDisbandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final SuperiorPlayer player;
    private final Island island;

    public IslandDisbandEvent(SuperiorPlayer player, Island island) {
        this.player = player;
        this.island = island;
    }

    public SuperiorPlayer getPlayer() {
        return this.player;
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
