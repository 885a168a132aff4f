// Stand-in for Landlord's event: a land is about to be given up.
package biz.princeps.landlord.api.events;

import biz.princeps.landlord.api.IOwnedLand;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandUnclaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final IOwnedLand land;

    public LandUnclaimEvent(IOwnedLand land) {
        this.land = land;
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
