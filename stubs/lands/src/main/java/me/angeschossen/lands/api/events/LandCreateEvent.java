// Stand-in for Lands' event: a player has made a land.
package me.angeschossen.lands.api.events;

import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandCreateEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final LandPlayer landPlayer;
    private final Land land;

    public LandCreateEvent(LandPlayer landPlayer, Land land) {
        this.landPlayer = landPlayer;
        this.land = land;
    }

    public LandPlayer getLandPlayer() {
        return this.landPlayer;
    }

    public Land getLand() {
        return this.land;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
