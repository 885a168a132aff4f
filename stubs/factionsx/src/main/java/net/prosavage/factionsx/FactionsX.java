// Stand-in for the FactionsX plug-in (not served by any registry): factions and their land, in memory.
package net.prosavage.factionsx;

import net.prosavage.factionsx.core.FPlayer;
import net.prosavage.factionsx.core.Faction;
import net.prosavage.factionsx.event.FactionPreDisbandEvent;
import net.prosavage.factionsx.manager.GridManager;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class FactionsX extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Chunk chunk = player.getLocation().getChunk();
        if (args[0].equals("create")) {
            GridManager.INSTANCE.claim(chunk, new Faction(new FPlayer(player.getUniqueId())));
        } else {
            Faction faction = GridManager.INSTANCE.getFactionAt(chunk);
            Bukkit.getPluginManager().callEvent(new FactionPreDisbandEvent(new FPlayer(player.getUniqueId()), faction));
            GridManager.INSTANCE.land.values().removeIf(faction::equals);
        }
        return true;
    }
}
