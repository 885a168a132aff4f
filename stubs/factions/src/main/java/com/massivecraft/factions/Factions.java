// Stand-in for the Factions plug-in of MassiveCraft (not served by any registry): factions and their land, in memory.
package com.massivecraft.factions;

import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.MPlayer;
import com.massivecraft.factions.event.EventFactionsDisband;
import com.massivecraft.massivecore.ps.PS;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Factions extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        PS chunk = PS.valueOf(player.getLocation());
        if (args[0].equals("create")) {
            BoardColl.get().land.put(chunk, new Faction(new MPlayer(player.getUniqueId())));
        } else {
            Faction faction = BoardColl.get().getFactionAt(chunk);
            Bukkit.getPluginManager().callEvent(new EventFactionsDisband(new MPlayer(player.getUniqueId()), faction));
            // Land is removed whatever listeners do with the disband event, while in Factions a
            // cancelled disband keeps the faction.
            BoardColl.get().land.values().removeIf(faction::equals);
        }
        return true;
    }
}
