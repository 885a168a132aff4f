// Stand-in for ClaimChunk's chunk handler: the owner of each claimed chunk.
package com.cjburkey.claimchunk.chunk;

import org.bukkit.Chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ChunkHandler {

    private final Map<Chunk, UUID> owners = new HashMap<>();

    public void claim(Chunk chunk, UUID owner) {
        this.owners.put(chunk, owner);
    }

    public void unclaim(Chunk chunk) {
        this.owners.remove(chunk);
    }

    public boolean isClaimed(Chunk chunk) {
        return this.owners.containsKey(chunk);
    }

    public boolean isOwner(Chunk chunk, UUID player) {
        return player.equals(this.owners.get(chunk));
    }
}
