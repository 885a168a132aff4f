// Stand-in for the VirtualRealty plug-in (not served by any registry): holds plots in memory, one chunk each.
package com.modnmetl.virtualrealty;

import com.modnmetl.virtualrealty.model.plot.Plot;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;

public class VirtualRealty extends JavaPlugin {

    private final Map<Chunk, Plot> plots = new HashMap<>();

    public static VirtualRealty getInstance() {
        return getPlugin(VirtualRealty.class);
    }

    /** The plug-in is its own plot manager here. */
    public VirtualRealty getPlotManager() {
        return this;
    }

    public Plot getPlot(Location location) {
        return this.plots.get(location.getChunk());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        if (args.length > 0 && args[0].equals("create")) this.plots.put(player.getLocation().getChunk(), new Plot(player.getUniqueId()));
        else this.plots.remove(player.getLocation().getChunk());
        return true;
    }
}
