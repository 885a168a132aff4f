// Stand-in for HuskTowns' event: a player has founded a town.
package net.william278.husktowns.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TownCreateEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    public TownCreateEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return this.player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
