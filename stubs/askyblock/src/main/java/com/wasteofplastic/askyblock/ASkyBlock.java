// Stand-in for the ASkyBlock plug-in (not served by any registry): one island per claimed chunk, in memory.
package com.wasteofplastic.askyblock;

import com.wasteofplastic.askyblock.events.IslandNewEvent;
import com.wasteofplastic.askyblock.events.IslandPreDeleteEvent;
import com.wasteofplastic.askyblock.events.IslandResetEvent;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ASkyBlock extends JavaPlugin {

    private final PlayerCache players = new PlayerCache();

    public static ASkyBlock getPlugin() {
        return getPlugin(ASkyBlock.class);
    }

    public PlayerCache getPlayers() {
        return this.players;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        ASkyBlockAPI api = ASkyBlockAPI.getInstance();
        Island island = api.getIslandOwnedBy(player.getUniqueId());
        if (args[0].equals("create")) {
            Chunk chunk = player.getLocation().getChunk();
            // Each island here is the single chunk it was made in, centred at y 64, while
            // ASkyBlock lays islands out on its own grid.
            island = new Island(player.getUniqueId(), new Location(chunk.getWorld(), chunk.getX() * 16 + 8, 64, chunk.getZ() * 16 + 8));
            api.islands.add(island);
            Bukkit.getPluginManager().callEvent(new IslandNewEvent(player, island.getCenter()));
        } else if (args[0].equals("reset")) {
            Bukkit.getPluginManager().callEvent(new IslandResetEvent(player, island.getCenter()));
        } else {
            Bukkit.getPluginManager().callEvent(new IslandPreDeleteEvent(player.getUniqueId(), island));
            api.islands.remove(island);
        }
        return true;
    }
}
