// Stand-in for Landlord's event: a player has claimed a land.
package biz.princeps.landlord.api.events;

import biz.princeps.landlord.api.IOwnedLand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandPostClaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final IOwnedLand land;

    public LandPostClaimEvent(Player player, IOwnedLand land) {
        this.player = player;
        this.land = land;
    }

    public Player getPlayer() {
        return this.player;
    }

    public IOwnedLand getLand() {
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
