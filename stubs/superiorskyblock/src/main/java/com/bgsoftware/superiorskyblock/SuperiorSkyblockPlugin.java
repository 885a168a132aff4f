// Stand-in for the SuperiorSkyblock2 plug-in (not served by any registry): islands of one chunk each, held in memory.
package com.bgsoftware.superiorskyblock;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.events.IslandCreateEvent;
import com.bgsoftware.superiorskyblock.api.events.IslandDisbandEvent;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperiorSkyblockPlugin extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        SuperiorPlayer superiorPlayer = SuperiorSkyblockAPI.getPlayer(player);
        Chunk chunk = player.getLocation().getChunk();
        Island island = SuperiorSkyblockAPI.getIslandAt(player.getLocation());
        if (args[0].equals("create")) {
            SuperiorSkyblockAPI.ISLANDS.put(chunk, island = new Island(superiorPlayer, chunk));
            Bukkit.getPluginManager().callEvent(new IslandCreateEvent(superiorPlayer, island));
        } else if (args[0].equals("lock") || args[0].equals("unlock")) island.setLocked(args[0].equals("lock"));
        else if (args[0].equals("ban")) island.ban(SuperiorSkyblockAPI.getPlayer(Bukkit.getPlayer(args[1])));
        else {
            Bukkit.getPluginManager().callEvent(new IslandDisbandEvent(superiorPlayer, island));
            SuperiorSkyblockAPI.ISLANDS.remove(chunk);
        }
        return true;
    }
}
