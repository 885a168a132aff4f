// Stand-in for the Residence plug-in (not served by any registry): holds residences in memory, one chunk column each.
package com.bekvon.bukkit.residence;

import com.bekvon.bukkit.residence.containers.ResidencePlayer;
import com.bekvon.bukkit.residence.event.ResidenceCreationEvent;
import com.bekvon.bukkit.residence.event.ResidenceDeleteEvent;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;

public class Residence extends JavaPlugin {

    private final Map<Chunk, ClaimedResidence> residences = new HashMap<>();

    public static Residence getInstance() {
        return getPlugin(Residence.class);
    }

    /** The plug-in is its own residence manager and player manager here. */
    public Residence getResidenceManager() {
        return this;
    }

    public Residence getPlayerManager() {
        return this;
    }

    public ClaimedResidence getByLoc(Location location) {
        // A residence covers its whole chunk here; Residence uses the area chosen when it is
        // created.
        return this.residences.get(location.getChunk());
    }

    public ResidencePlayer getResidencePlayer(Player player) {
        // Each call gives a fresh player in group default; Residence keeps each player and their
        // actual group.
        return new ResidencePlayer();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Chunk chunk = player.getLocation().getChunk();
        if (args[0].equals("create")) {
            ClaimedResidence residence = new ClaimedResidence(player.getName(), chunk);
            this.residences.put(chunk, residence);
            Bukkit.getPluginManager().callEvent(new ResidenceCreationEvent(player, residence));
        } else if (args[0].equals("set")) this.residences.get(chunk).getPermissions().setFlag(args[1], Boolean.parseBoolean(args[2]));
        else {
            Bukkit.getPluginManager().callEvent(new ResidenceDeleteEvent(player, this.residences.get(chunk)));
            this.residences.remove(chunk);
        }
        return true;
    }
}
