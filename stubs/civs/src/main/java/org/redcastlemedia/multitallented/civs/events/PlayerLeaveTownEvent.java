// Stand-in for Civs' event: a player leaves a town.
package org.redcastlemedia.multitallented.civs.events;

import java.util.UUID;
import org.redcastlemedia.multitallented.civs.towns.Town;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerLeaveTownEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Town town;
    private final UUID uuid;

    public PlayerLeaveTownEvent(Town town, UUID uuid) {
        this.town = town;
        this.uuid = uuid;
    }

    public Town getTown() {
        return this.town;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
