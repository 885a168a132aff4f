// Stand-in for Pl3xMap's core (not served by any registry): its icons and its map worlds, one per Bukkit world.
package net.pl3x.map.core;

import net.pl3x.map.core.image.IconImage;
import net.pl3x.map.core.registry.Registry;
import net.pl3x.map.core.world.World;
import org.bukkit.Bukkit;

public class Pl3xMap {

    private static Pl3xMap instance;
    private final Registry<IconImage> iconRegistry = new Registry<>();
    private final Registry<World> worldRegistry = new Registry<>();

    public Pl3xMap() {
        for (org.bukkit.World world : Bukkit.getWorlds()) this.worldRegistry.register(new World(world.getName()));
        instance = this;
    }

    public static Pl3xMap api() {
        return instance;
    }

    public Registry<IconImage> getIconRegistry() {
        return this.iconRegistry;
    }

    public Registry<World> getWorldRegistry() {
        return this.worldRegistry;
    }
}
