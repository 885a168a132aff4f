// Stand-in for the Civs plug-in (not served by any registry): one town per chunk, in memory.
package org.redcastlemedia.multitallented.civs;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.redcastlemedia.multitallented.civs.events.PlayerLeaveTownEvent;
import org.redcastlemedia.multitallented.civs.events.TownDestroyedEvent;
import org.redcastlemedia.multitallented.civs.towns.Town;
import org.redcastlemedia.multitallented.civs.towns.TownManager;

public class Civs extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        TownManager towns = TownManager.getInstance();
        Town town = towns.getTownAt(player.getLocation());
        if (args[0].equals("create")) {
            towns.towns.put(player.getLocation().getChunk(), new Town(player.getUniqueId()));
        } else if (args[0].equals("leave")) {
            Bukkit.getPluginManager().callEvent(new PlayerLeaveTownEvent(town, player.getUniqueId()));
            town.getPeople().remove(player.getUniqueId());
            town.getOwners().remove(player.getUniqueId());
        } else {
            Bukkit.getPluginManager().callEvent(new TownDestroyedEvent(town));
            towns.towns.values().remove(town);
        }
        return true;
    }
}
