// Stand-in for the FabledSkyBlock plug-in (not served by any registry): one island per chunk, in memory.
package com.songoda.skyblock;

import com.songoda.skyblock.api.SkyBlockAPI;
import com.songoda.skyblock.api.event.island.IslandCreateEvent;
import com.songoda.skyblock.api.event.island.IslandDeleteEvent;
import com.songoda.skyblock.api.island.Island;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SkyBlock extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Chunk chunk = player.getLocation().getChunk();
        if (args[0].equals("create")) {
            // The island is centred on the sender's chunk at height 64, so chunk 2, -1 gives 40,
            // 64, -8, while FabledSkyBlock makes new islands in its own island world.
            Island island = new Island(player.getUniqueId(), new Location(chunk.getWorld(), chunk.getX() * 16 + 8, 64, chunk.getZ() * 16 + 8));
            SkyBlockAPI.getIslandManager().islands.add(island);
            Bukkit.getPluginManager().callEvent(new IslandCreateEvent(player, island));
        } else {
            Island island = SkyBlockAPI.getIslandManager().getIsland(player);
            Bukkit.getPluginManager().callEvent(new IslandDeleteEvent(island));
            SkyBlockAPI.getIslandManager().islands.remove(island);
        }
        return true;
    }
}
