// Stand-in for the GriefPrevention plug-in (not served by any registry): holds claims in memory.
package me.ryanhamshire.GriefPrevention;

import me.ryanhamshire.GriefPrevention.events.ClaimCreatedEvent;
import me.ryanhamshire.GriefPrevention.events.ClaimDeletedEvent;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GriefPrevention extends JavaPlugin {

    public static GriefPrevention instance;
    public DataStore dataStore = new DataStore();

    @Override
    public void onEnable() {
        instance = this;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        if (args.length > 0 && args[0].equals("claim")) {
            Location loc = player.getLocation();
            Chunk chunk = loc.getChunk();
            Claim claim = new Claim(player.getUniqueId(), new Location(loc.getWorld(), chunk.getX() * 16, loc.getBlockY(), chunk.getZ() * 16));
            this.dataStore.claims.add(claim);
            // The claim is already stored when this fires and the event cannot be cancelled,
            // whereas GriefPrevention fires its cancellable creation event before the claim is
            // saved.
            Bukkit.getPluginManager().callEvent(new ClaimCreatedEvent(claim));
            return true;
        }
        Claim claim = this.dataStore.getClaimAt(player.getLocation(), true, null);
        if (claim == null) return true;
        if (args.length > 1 && args[0].equals("trust")) {
            claim.permissions.put(Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString(), ClaimPermission.Build);
            return true;
        }
        this.dataStore.claims.remove(claim);
        Bukkit.getPluginManager().callEvent(new ClaimDeletedEvent(claim));
        return true;
    }
}
