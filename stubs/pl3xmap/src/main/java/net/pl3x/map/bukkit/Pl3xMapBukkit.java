// Stand-in for the Pl3xMap plug-in (not served by any registry): sets up the map and prints what it holds.
package net.pl3x.map.bukkit;

import net.pl3x.map.core.Pl3xMap;
import net.pl3x.map.core.markers.layer.SimpleLayer;
import net.pl3x.map.core.world.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Pl3xMapBukkit extends JavaPlugin {

    @Override
    public void onLoad() {
        new Pl3xMap();
    }

    // `pl3xmap markers`: the icons, then one line per marker, "WORLD "LAYER" KEY: MARKER".
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage("Pl3xMap icons: " + Pl3xMap.api().getIconRegistry().values());
        sender.sendMessage("Pl3xMap markers:");
        for (World world : Pl3xMap.api().getWorldRegistry().values())
            for (SimpleLayer layer : world.getLayerRegistry().values())
                layer.registeredMarkers().forEach((key, marker) -> sender.sendMessage(world.getName() + " \"" + layer.getLabel() + "\" " + key + ": " + marker));
        return true;
    }
}
