// Stand-in for ASkyBlock's event: an island is about to be deleted.
package com.wasteofplastic.askyblock.events;

import com.wasteofplastic.askyblock.Island;
import java.util.UUID;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IslandPreDeleteEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final UUID playerUUID;
    private final Island island;

    public IslandPreDeleteEvent(UUID playerUUID, Island island) {
        this.playerUUID = playerUUID;
        this.island = island;
    }

    public UUID getPlayerUUID() {
        return this.playerUUID;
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
