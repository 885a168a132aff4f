// Stand-in for Residence's event: a player creates a residence.
package com.bekvon.bukkit.residence.event;

import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable here, unlike Residence's creation event.
 */
public class ResidenceCreationEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final ClaimedResidence residence;

    public ResidenceCreationEvent(Player player, ClaimedResidence residence) {
        this.player = player;
        this.residence = residence;
    }

    public Player getPlayer() {
        return this.player;
    }

    public ClaimedResidence getResidence() {
        return this.residence;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
