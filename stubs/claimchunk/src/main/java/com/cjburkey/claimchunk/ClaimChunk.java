// Stand-in for the ClaimChunk plug-in (not served by any registry): holds claims in memory.
package com.cjburkey.claimchunk;

import com.cjburkey.claimchunk.chunk.ChunkHandler;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ClaimChunk extends JavaPlugin {

    private final ChunkHandler chunkHandler = new ChunkHandler();

    public ChunkHandler getChunkHandler() {
        return this.chunkHandler;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        if (args.length > 0 && args[0].equals("claim")) this.chunkHandler.claim(player.getLocation().getChunk(), player.getUniqueId());
        else this.chunkHandler.unclaim(player.getLocation().getChunk());
        return true;
    }
}
