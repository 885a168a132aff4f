// Stand-in for Lands' event: a player has left an area.
package me.angeschossen.lands.api.events.player.area;

import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerAreaLeaveEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final LandPlayer landPlayer;

    public PlayerAreaLeaveEvent(LandPlayer landPlayer) {
        this.landPlayer = landPlayer;
    }

    public LandPlayer getLandPlayer() {
        return this.landPlayer;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
