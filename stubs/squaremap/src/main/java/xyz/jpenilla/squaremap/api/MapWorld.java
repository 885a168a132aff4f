// Stand-in for squaremap's map world (not served by any registry): the Bukkit world and its layers.
package xyz.jpenilla.squaremap.api;

import org.bukkit.World;

public class MapWorld {

    final World world;
    private final Registry<SimpleLayerProvider> layerRegistry = new Registry<>();

    MapWorld(World world) {
        this.world = world;
    }

    public Registry<SimpleLayerProvider> layerRegistry() {
        return this.layerRegistry;
    }
}
