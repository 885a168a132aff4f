// Stand-in for the FactionsUUID plug-in (not served by any registry): factions and their land, in memory.
package com.massivecraft.factions;

import com.massivecraft.factions.event.FactionDisbandEvent;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashSet;

public class FactionsPlugin extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        FPlayer fPlayer = new FPlayer(player.getUniqueId().toString());
        FLocation chunk = new FLocation(player.getLocation());
        Board board = Board.getInstance();
        if (args[0].equals("claim")) {
            Faction faction = board.land.values().stream().filter(f -> f.getFPlayers().contains(fPlayer)).findFirst().orElseGet(Faction::new);
            faction.getFPlayers().add(fPlayer);
            faction.getClaimOwnership().computeIfAbsent(chunk, key -> new HashSet<>()).add(fPlayer.getId());
            board.land.put(chunk, faction);
        } else {
            Faction faction = board.getFactionAt(chunk);
            Bukkit.getPluginManager().callEvent(new FactionDisbandEvent(player, faction));
            board.land.values().removeIf(faction::equals);
        }
        return true;
    }
}
