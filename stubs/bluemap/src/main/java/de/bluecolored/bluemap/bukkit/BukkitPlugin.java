// Stand-in for the BlueMap plug-in (not served by any registry): one map per world, markers kept in memory.
package de.bluecolored.bluemap.bukkit;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitPlugin extends JavaPlugin {

    private final BlueMapAPI api = new BlueMapAPI();

    @Override
    public void onEnable() {
        for (World world : Bukkit.getWorlds()) this.api.getMaps().add(new BlueMapMap(world.getName(), world.getUID().toString()));
        BlueMapAPI.enable(this.api);
    }

    // `bluemap markers`: one line per marker, "MAP "SET" KEY: LABEL at X Y Z".
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage("BlueMap markers:");
        for (BlueMapMap map : this.api.getMaps())
            for (MarkerSet set : map.getMarkerSets().values())
                set.getMarkers().forEach((key, marker) -> sender.sendMessage(map.getName() + " \"" + set.getLabel() + "\" " + key + ": " + marker));
        return true;
    }
}
