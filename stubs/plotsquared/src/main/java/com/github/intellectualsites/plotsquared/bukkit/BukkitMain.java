// Stand-in for the PlotSquared 4 plug-in (not served by any registry): plots of one chunk each, held in memory.
package com.github.intellectualsites.plotsquared.bukkit;

import com.github.intellectualsites.plotsquared.api.PlotAPI;
import com.github.intellectualsites.plotsquared.bukkit.events.PlayerClaimPlotEvent;
import com.github.intellectualsites.plotsquared.bukkit.events.PlotDeleteEvent;
import com.github.intellectualsites.plotsquared.plot.object.Plot;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitMain extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Plot plot = new PlotAPI().wrapPlayer(player.getUniqueId()).getCurrentPlot();
        if (args[0].equals("claim")) {
            // Sets the owner with no check, even over an existing owner; PlotSquared refuses to
            // claim a plot that is already owned.
            plot.setOwner(player.getUniqueId());
            Bukkit.getPluginManager().callEvent(new PlayerClaimPlotEvent(player, plot));
        } else {
            Bukkit.getPluginManager().callEvent(new PlotDeleteEvent(plot));
            plot.setOwner(null);
        }
        return true;
    }
}
