// Stand-in for the IridiumSkyblock plug-in (not served by any registry): islands are held by its API, one chunk each.
package com.iridium.iridiumskyblock;

import com.iridium.iridiumskyblock.api.IridiumSkyblockAPI;
import com.iridium.iridiumskyblock.api.IslandCreateEvent;
import com.iridium.iridiumskyblock.api.IslandDeleteEvent;
import com.iridium.iridiumskyblock.database.Island;
import com.iridium.iridiumskyblock.database.User;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class IridiumSkyblock extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        User user = IridiumSkyblockAPI.getInstance().getUser(player);
        Island island = user.getIsland().orElse(null);
        if (args.length > 0 && args[0].equals("create")) {
            if (island != null) return true;
            user.island = new Island(user, player.getLocation());
            IridiumSkyblockAPI.getInstance().islands.add(user.island);
            Bukkit.getPluginManager().callEvent(new IslandCreateEvent(user));
        } else if (island != null && args.length > 0 && args[0].equals("delete")) {
            Bukkit.getPluginManager().callEvent(new IslandDeleteEvent(island));
            IridiumSkyblockAPI.getInstance().islands.remove(island);
            user.island = null;
        }
        return true;
    }
}
