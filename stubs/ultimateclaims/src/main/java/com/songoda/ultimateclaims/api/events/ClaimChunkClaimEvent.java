// Stand-in for UltimateClaims' event: a chunk joins a claim.
package com.songoda.ultimateclaims.api.events;

import com.songoda.ultimateclaims.claim.Claim;
import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ClaimChunkClaimEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Claim claim;
    private final Chunk chunk;

    public ClaimChunkClaimEvent(Claim claim, Chunk chunk) {
        this.claim = claim;
        this.chunk = chunk;
    }

    public Claim getClaim() {
        return this.claim;
    }

    public Chunk getChunk() {
        return this.chunk;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
