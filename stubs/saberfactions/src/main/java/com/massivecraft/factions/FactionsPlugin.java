// Stand-in for the SaberFactions plug-in (not served by any registry): holds factions and their land in memory.
package com.massivecraft.factions;

import com.massivecraft.factions.event.FactionDisbandEvent;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FactionsPlugin extends JavaPlugin {

    private final Map<UUID, Faction> factions = new HashMap<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Faction faction = this.factions.get(player.getUniqueId());
        if (args[0].equals("create")) this.factions.put(player.getUniqueId(), new Faction(new FPlayer(player.getUniqueId().toString())));
        else if (args[0].equals("claim")) Board.getInstance().claim(new FLocation(player.getLocation()), faction);
        else if (args[0].equals("disband")) {
            Bukkit.getPluginManager().callEvent(new FactionDisbandEvent(player, faction));
            Board.getInstance().unclaimAll(faction);
            this.factions.remove(player.getUniqueId());
        }
        return true;
    }
}
