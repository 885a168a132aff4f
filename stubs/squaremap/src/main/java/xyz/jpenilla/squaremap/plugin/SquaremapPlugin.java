// Stand-in for the squaremap plug-in (not served by any registry): sets up the map and prints what it holds.
package xyz.jpenilla.squaremap.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import xyz.jpenilla.squaremap.api.BukkitAdapter;
import xyz.jpenilla.squaremap.api.MapWorld;
import xyz.jpenilla.squaremap.api.Squaremap;
import xyz.jpenilla.squaremap.api.SquaremapProvider;

public class SquaremapPlugin extends JavaPlugin {

    @Override
    public void onLoad() {
        SquaremapProvider.register(new Squaremap());
    }

    // `squaremap markers`: the icons, then one line per marker, "WORLD "LAYER" KEY: MARKER".
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage("squaremap icons: " + SquaremapProvider.get().iconRegistry());
        sender.sendMessage("squaremap markers:");
        for (MapWorld world : SquaremapProvider.get().mapWorlds())
            world.layerRegistry().entries().forEach((key, layer) -> layer.registeredMarkers().forEach((id, marker) ->
                    sender.sendMessage(BukkitAdapter.bukkitWorld(world).getName() + " \"" + layer.getLabel() + "\" " + id + ": " + marker)));
        return true;
    }
}
