// Stand-in for the dynmap plug-in (not served by any registry): its marker API, kept in memory.
package org.dynmap.bukkit;

import org.dynmap.DynmapAPI;
import org.dynmap.markers.MarkerAPI;
import org.dynmap.markers.MarkerSet;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class DynmapPlugin extends JavaPlugin implements DynmapAPI {

    private final MarkerAPI markerAPI = new MarkerAPI();

    @Override
    public MarkerAPI getMarkerAPI() {
        return this.markerAPI;
    }

    // `dynmap markers`: one line per marker, "SET ID: LABEL in WORLD at X Y Z, icon ICON".
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage("dynmap markers:");
        for (MarkerSet set : this.markerAPI.getMarkerSets())
            set.getMarkers().forEach(marker -> sender.sendMessage(set.getMarkerSetLabel() + " " + marker));
        return true;
    }
}
