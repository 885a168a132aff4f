// Stand-in for the UltimateClaims plug-in (not served by any registry): one claim of chunks per player, held in memory.
package com.songoda.ultimateclaims;

import com.songoda.ultimateclaims.api.events.ClaimChunkClaimEvent;
import com.songoda.ultimateclaims.api.events.ClaimDeleteEvent;
import com.songoda.ultimateclaims.claim.Claim;
import com.songoda.ultimateclaims.member.ClaimMember;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;

public class UltimateClaims extends JavaPlugin {

    private final Map<Chunk, Claim> chunks = new HashMap<>();

    public static UltimateClaims getInstance() {
        return getPlugin(UltimateClaims.class);
    }

    /** The plug-in is its own claim manager here. */
    public UltimateClaims getClaimManager() {
        return this;
    }

    public Claim getClaim(Chunk chunk) {
        return this.chunks.get(chunk);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Claim claim = this.chunks.values().stream().filter(c -> c.getOwner().getUniqueId().equals(player.getUniqueId())).findFirst()
                .orElseGet(() -> new Claim(new ClaimMember(player.getUniqueId())));
        if (args[0].equals("claim")) {
            Chunk chunk = player.getLocation().getChunk();
            this.chunks.put(chunk, claim);
            Bukkit.getPluginManager().callEvent(new ClaimChunkClaimEvent(claim, chunk));
        } else {
            Bukkit.getPluginManager().callEvent(new ClaimDeleteEvent(claim));
            this.chunks.values().removeIf(claim::equals);
        }
        return true;
    }
}
