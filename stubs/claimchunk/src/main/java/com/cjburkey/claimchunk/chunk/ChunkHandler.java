// Stand-in for ClaimChunk's chunk handler: the owner of each claimed chunk.
package com.cjburkey.claimchunk.chunk;

import org.bukkit.Chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ChunkHandler {

    private final Map<String, UUID> owners = new HashMap<>();

    private static String key(Chunk chunk) {
        return chunk.getWorld().getName() + ":" + chunk.getX() + ":" + chunk.getZ();
    }

    public void claim(Chunk chunk, UUID owner) {
        this.owners.put(key(chunk), owner);
    }

    public void unclaim(Chunk chunk) {
        this.owners.remove(key(chunk));
    }

    public boolean isClaimed(Chunk chunk) {
        return this.owners.containsKey(key(chunk));
    }

    public boolean isOwner(Chunk chunk, UUID player) {
        return player.equals(this.owners.get(key(chunk)));
    }
}
