// Stand-in for the PlotSquared 6 plug-in (its served core cannot run here): plots of one chunk each, held in memory, events on a Guava event bus.
package com.plotsquared.bukkit;

import com.google.common.eventbus.EventBus;
import com.plotsquared.core.PlotAPI;
import com.plotsquared.core.events.PlayerClaimPlotEvent;
import com.plotsquared.core.events.PlotDeleteEvent;
import com.plotsquared.core.player.PlotPlayer;
import com.plotsquared.core.plot.Plot;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitPlatform extends JavaPlugin {

    public static final EventBus EVENTS = new EventBus();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        PlotPlayer<?> player = new PlotAPI().wrapPlayer(((Player) sender).getUniqueId());
        Plot plot = player.getCurrentPlot();
        if (args[0].equals("claim")) {
            // Claims with no check for an existing owner; PlotSquared refuses to claim owned
            // plots.
            plot.setOwner(player.getUUID());
            EVENTS.post(new PlayerClaimPlotEvent(player, plot));
        } else if (args[0].equals("add")) {
            plot.getMembers().add(Bukkit.getPlayer(args[1]).getUniqueId());
        } else {
            EVENTS.post(new PlotDeleteEvent(plot));
            plot.setOwner(null);
        }
        return true;
    }
}
