// Stand-in for the HuskClaims plug-in (not served by any registry): claims are held by its API, one chunk each.
package net.william278.huskclaims;

import net.william278.huskclaims.api.HuskClaimsAPI;
import net.william278.huskclaims.claim.Claim;
import net.william278.huskclaims.event.BukkitCreateClaimEvent;
import net.william278.huskclaims.event.BukkitDeleteClaimEvent;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitHuskClaims extends JavaPlugin {

    // Turns a Bukkit location into the position claims are looked up by: its chunk.
    public static class Adapter {
        /**
         * Gives the location's chunk, unlike HuskClaims' adapter, which returns its own position
         * type.
         */
        public static Chunk adapt(Location location) {
            return location.getChunk();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Chunk chunk = Adapter.adapt(player.getLocation());
        if (args.length > 0 && args[0].equals("claim")) {
            HuskClaimsAPI.getInstance().claims.put(chunk, new Claim(player.getUniqueId()));
            Bukkit.getPluginManager().callEvent(new BukkitCreateClaimEvent(player));
            return true;
        }
        Claim claim = HuskClaimsAPI.getInstance().getClaimAt(chunk).orElse(null);
        if (claim == null) return true;
        if (args.length > 1 && args[0].equals("trust")) {
            claim.getTrustedUsers().put(Bukkit.getOfflinePlayer(args[1]).getUniqueId(), "build");
            return true;
        }
        Bukkit.getPluginManager().callEvent(new BukkitDeleteClaimEvent(claim));
        HuskClaimsAPI.getInstance().claims.remove(chunk);
        return true;
    }
}
