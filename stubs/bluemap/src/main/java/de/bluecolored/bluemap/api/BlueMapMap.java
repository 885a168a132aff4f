// Stand-in for BlueMap's map (not served by any registry): its world and its marker sets by id.
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.MarkerSet;

import java.util.HashMap;
import java.util.Map;

public class BlueMapMap {

    private final String name;
    private final BlueMapWorld world;
    private final Map<String, MarkerSet> markerSets = new HashMap<>();

    public BlueMapMap(String name, String worldId) {
        this.name = name;
        this.world = new BlueMapWorld(worldId);
    }

    public String getName() {
        return this.name;
    }

    public BlueMapWorld getWorld() {
        return this.world;
    }

    public Map<String, MarkerSet> getMarkerSets() {
        return this.markerSets;
    }
}
