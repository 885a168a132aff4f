// Stand-in for the HuskTowns plug-in (not served by any registry): a town is founded on the chunk its mayor stands in.
package net.william278.husktowns;

import net.william278.husktowns.api.HuskTownsAPI;
import net.william278.husktowns.claim.Claim;
import net.william278.husktowns.claim.TownClaim;
import net.william278.husktowns.events.TownCreateEvent;
import net.william278.husktowns.events.TownDisbandEvent;
import net.william278.husktowns.events.UnClaimEvent;
import net.william278.husktowns.town.Town;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.Map;

public class BukkitHuskTowns extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Map<Chunk, TownClaim> claims = HuskTownsAPI.getInstance().claims;
        Chunk key = player.getLocation().getChunk();
        if (args.length > 0 && args[0].equals("create")) {
            claims.put(key, new TownClaim(new Town(player.getUniqueId()), new Claim(new net.william278.husktowns.claim.Chunk(key.getX(), key.getZ()))));
            Bukkit.getPluginManager().callEvent(new TownCreateEvent(player));
            return true;
        }
        if (args.length > 0 && args[0].equals("claim")) {
            claims.values().stream().map(TownClaim::town).filter(town -> town.getMayor().equals(player.getUniqueId())).findFirst()
                    .ifPresent(town -> claims.put(key, new TownClaim(town, new Claim(new net.william278.husktowns.claim.Chunk(key.getX(), key.getZ())))));
            return true;
        }
        TownClaim claim = claims.get(key);
        if (claim == null || args.length == 0) return true;
        Town town = claim.town();
        if (args[0].equals("levelup")) {
            town.levelUp();
        } else if (args[0].equals("unclaim")) {
            Bukkit.getPluginManager().callEvent(new UnClaimEvent(claim));
            claims.remove(key);
        } else if (args[0].equals("disband")) {
            Bukkit.getPluginManager().callEvent(new TownDisbandEvent(town));
            claims.values().removeIf(c -> c.town() == town);
        }
        return true;
    }
}
