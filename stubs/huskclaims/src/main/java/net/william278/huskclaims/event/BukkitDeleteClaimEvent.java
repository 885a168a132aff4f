// Stand-in for HuskClaims' event: a claim is about to be deleted.
package net.william278.huskclaims.event;

import net.william278.huskclaims.claim.Claim;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BukkitDeleteClaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Claim claim;

    public BukkitDeleteClaimEvent(Claim claim) {
        this.claim = claim;
    }

    public Claim getClaim() {
        return this.claim;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
