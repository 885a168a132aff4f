// Stand-in for HuskTowns' event: a town is about to give up a chunk.
package net.william278.husktowns.events;

import net.william278.husktowns.claim.TownClaim;
import net.william278.husktowns.town.Town;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class UnClaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final TownClaim townClaim;

    public UnClaimEvent(TownClaim townClaim) {
        this.townClaim = townClaim;
    }

    public Town getTown() {
        return this.townClaim.town();
    }

    public TownClaim getTownClaim() {
        return this.townClaim;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
