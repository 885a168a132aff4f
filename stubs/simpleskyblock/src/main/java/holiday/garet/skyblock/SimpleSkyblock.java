// Stand-in for the SimpleSkyblock plug-in (not served by any registry): holds islands and the island each player visits, in memory.
package holiday.garet.skyblock;

import holiday.garet.skyblock.island.Island;
import holiday.garet.skyblock.island.SkyblockPlayer;
import holiday.garet.skyblock.island.Visit;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SimpleSkyblock extends JavaPlugin {

    private final Map<UUID, Island> islands = new HashMap<>();
    private final Map<UUID, SkyblockPlayer> players = new HashMap<>();

    public SkyblockPlayer getSkyblockPlayer(Player player) {
        return this.players.computeIfAbsent(player.getUniqueId(), uuid -> new SkyblockPlayer());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Island island = null;
        if (args.length > 0 && args[0].equals("create")) this.islands.put(player.getUniqueId(), island = new Island(player.getUniqueId()));
        else if (args.length > 1 && args[0].equals("visit")) island = this.islands.get(Bukkit.getPlayer(args[1]).getUniqueId());
        this.getSkyblockPlayer(player).setVisiting(island == null ? null : new Visit(island));
        return true;
    }
}
