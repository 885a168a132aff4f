// Stand-in for squaremap's API (not served by any registry): its icons and its map worlds, one per Bukkit world.
package xyz.jpenilla.squaremap.api;

import org.bukkit.Bukkit;
import org.bukkit.World;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Squaremap {

    private final Registry<BufferedImage> iconRegistry = new Registry<>();
    private final List<MapWorld> mapWorlds = new ArrayList<>();

    public Squaremap() {
        for (World world : Bukkit.getWorlds()) this.mapWorlds.add(new MapWorld(world));
    }

    public Registry<BufferedImage> iconRegistry() {
        return this.iconRegistry;
    }

    public Collection<MapWorld> mapWorlds() {
        return this.mapWorlds;
    }
}
