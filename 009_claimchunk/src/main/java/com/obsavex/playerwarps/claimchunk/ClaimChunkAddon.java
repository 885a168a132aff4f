/*
 * Decides through the ClaimChunk plugin whether a player may act in the chunk they stand in,
 * returning null when allowed or a task that sends a refusal message. onLoad must run before
 * isAuthorized, which reads the plugin reference it sets.
 */
package com.obsavex.playerwarps.claimchunk;

import com.cjburkey.claimchunk.ClaimChunk;
import com.cjburkey.claimchunk.chunk.ChunkHandler;
import com.obsavex.playerwarps.api.expansion.WAddon;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.Player;

public class ClaimChunkAddon extends WAddon {
    private ClaimChunk claimChunk;
    private ChunkHandler chunkHandler;
    @Override
    public boolean isEnabled() {
        // Active only when ClaimChunk is installed and the config flag is true.
        return Bukkit.getPluginManager().getPlugin("ClaimChunk") != null && expansionConfig.getBoolean("addons.claimchunk.enabled");
    }

    @Override
    public String getName() {
        return "ClaimChunk Addon";
    }

    @Override
    public void onLoad() {
        this.claimChunk = ClaimChunk.getPlugin(ClaimChunk.class);
    }

    @Override
    public Runnable isAuthorized(Player player) {
        Chunk chunk = player.getLocation().getChunk();
        if (!this.claimChunk.getChunkHandler().isClaimed(chunk)) {
            // Unclaimed chunks pass unless only-land is set.
            if (!this.expansionConfig.getBoolean("addons.claimchunk.only-land")) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.claimchunk.lang.not-in-claim"));
        }
        // In a claimed chunk only the owner passes; anyone else gets the dont-own-claim message.
        if (this.claimChunk.getChunkHandler().isOwner(chunk, player.getUniqueId())) return null;
        return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.claimchunk.lang.dont-own-claim"));
    }
}
