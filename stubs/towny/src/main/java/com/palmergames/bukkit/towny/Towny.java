// Stand-in for the Towny plug-in (not served by any registry): towns, their chunks and nations, held in memory.
package com.palmergames.bukkit.towny;

import com.palmergames.bukkit.towny.event.PreDeleteTownEvent;
import com.palmergames.bukkit.towny.event.town.TownPreRemoveResidentEvent;
import com.palmergames.bukkit.towny.event.town.TownPreUnclaimEvent;
import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Towny extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        TownyAPI api = TownyAPI.getInstance();
        Town town = api.getTown(player);
        Chunk chunk = player.getLocation().getChunk();
        Resident resident = new Resident(player.getUniqueId());
        if (label.equals("nation")) {
            if (args[0].equals("new")) api.nations.put(args[1], town.nation = new Nation());
            else town.getNation().getEnemies().add(api.nations.get(args[1]));
        } else if (args[0].equals("new")) {
            Town founded = new Town(resident);
            api.towns.put(args[1], founded);
            api.townBlocks.put(chunk, new TownBlock(founded, chunk));
        } else if (args[0].equals("claim")) api.townBlocks.put(chunk, new TownBlock(town, chunk));
        else if (args[0].equals("join")) api.towns.get(args[1]).getResidents().add(resident);
        else if (args[0].equals("unclaim")) {
            Bukkit.getPluginManager().callEvent(new TownPreUnclaimEvent(town, api.townBlocks.get(chunk)));
            api.townBlocks.remove(chunk);
        } else if (args[0].equals("leave")) {
            Bukkit.getPluginManager().callEvent(new TownPreRemoveResidentEvent(town, resident));
            town.getResidents().removeIf(r -> r.getUUID().equals(player.getUniqueId()));
        } else {
            Bukkit.getPluginManager().callEvent(new PreDeleteTownEvent(town));
            api.towns.values().remove(town);
            api.townBlocks.values().removeIf(block -> block.town == town);
        }
        return true;
    }
}
