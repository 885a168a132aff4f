// Stand-in for HuskClaims' event: a player has made a claim.
package net.william278.huskclaims.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BukkitCreateClaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    public BukkitCreateClaimEvent(Player player) {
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
