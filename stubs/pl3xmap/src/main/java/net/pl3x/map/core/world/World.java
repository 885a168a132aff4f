// Stand-in for Pl3xMap's map world (not served by any registry): its name and its layers.
package net.pl3x.map.core.world;

import net.pl3x.map.core.Keyed;
import net.pl3x.map.core.markers.layer.SimpleLayer;
import net.pl3x.map.core.registry.Registry;

public class World extends Keyed {

    private final Registry<SimpleLayer> layerRegistry = new Registry<>();

    public World(String name) {
        super(name);
    }

    public String getName() {
        return getKey();
    }

    public Registry<SimpleLayer> getLayerRegistry() {
        return this.layerRegistry;
    }
}
