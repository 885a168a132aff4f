// Stand-in for ASkyBlock's event: a player made a new island.
package com.wasteofplastic.askyblock.events;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IslandNewEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Location islandLocation;

    public IslandNewEvent(Player player, Location islandLocation) {
        this.player = player;
        this.islandLocation = islandLocation;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Location getIslandLocation() {
        return this.islandLocation;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
