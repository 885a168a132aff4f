// Stand-in for the BentoBox plug-in (not served by any registry): one island per chunk, in memory.
package world.bentobox.bentobox;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import world.bentobox.bentobox.api.events.island.IslandEvent;
import world.bentobox.bentobox.database.objects.Island;
import world.bentobox.bentobox.managers.IslandsManager;

public class BentoBox extends JavaPlugin {

    private final IslandsManager islands = new IslandsManager();

    public static BentoBox getInstance() {
        return getPlugin(BentoBox.class);
    }

    public IslandsManager getIslands() {
        return this.islands;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Chunk chunk = player.getLocation().getChunk();
        if (args[0].equals("create")) {
            // The island is the chunk the player stands in, while BentoBox places new islands on
            // its own grid.
            Island island = new Island(player.getUniqueId(), new Location(chunk.getWorld(), chunk.getX() * 16 + 8, 64, chunk.getZ() * 16 + 8));
            this.islands.islands.add(island);
            Bukkit.getPluginManager().callEvent(new IslandEvent(IslandEvent.Reason.CREATED, player.getUniqueId(), island.getCenter(), island));
        } else {
            Island island = this.islands.getIslandAt(player.getLocation()).orElseThrow();
            Bukkit.getPluginManager().callEvent(new IslandEvent(IslandEvent.Reason.DELETE, player.getUniqueId(), island.getCenter(), island));
            this.islands.islands.remove(island);
        }
        return true;
    }
}
