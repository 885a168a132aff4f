// Stand-in for the KingdomsX plug-in (not served by any registry): a player's first claim founds their kingdom.
package org.kingdoms.main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.kingdoms.constants.kingdom.Kingdom;
import org.kingdoms.constants.land.Land;
import org.kingdoms.constants.land.location.SimpleChunkLocation;
import org.kingdoms.events.lands.ClaimLandEvent;
import org.kingdoms.events.lands.UnclaimLandEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Kingdoms extends JavaPlugin {

    private final Map<UUID, Kingdom> kingdoms = new HashMap<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        // Any command, even one that changes nothing, gives the sender a kingdom here; KingdomsX
        // makes kingdoms through its create command.
        Kingdom kingdom = this.kingdoms.computeIfAbsent(player.getUniqueId(), Kingdom::new);
        SimpleChunkLocation location = SimpleChunkLocation.of(player.getLocation());
        Land land = Land.getLand(player.getLocation());
        if (args.length > 0 && args[0].equals("claim") && land == null) {
            land = new Land(kingdom, player.getUniqueId(), location);
            Bukkit.getPluginManager().callEvent(new ClaimLandEvent(kingdom, land));
            Land.LANDS.put(location, land);
            kingdom.getLandLocations().add(location);
        } else if (args.length > 0 && args[0].equals("unclaim") && land != null && land.getKingdom() == kingdom) {
            Bukkit.getPluginManager().callEvent(new UnclaimLandEvent(land));
            Land.LANDS.remove(location);
            kingdom.getLandLocations().remove(location);
        }
        return true;
    }
}
