// Stand-in for dynmap's marker API (not served by any registry): marker sets by id, and icons.
package org.dynmap.markers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MarkerAPI {

    private final Map<String, MarkerSet> markerSets = new HashMap<>();

    public MarkerSet getMarkerSet(String id) {
        return this.markerSets.get(id);
    }

    public Collection<MarkerSet> getMarkerSets() {
        return this.markerSets.values();
    }

    public MarkerSet createMarkerSet(String id, String label, Set<MarkerIcon> icons, boolean persistent) {
        if (this.markerSets.containsKey(id)) return null;
        MarkerSet set = new MarkerSet(label);
        this.markerSets.put(id, set);
        return set;
    }

    public MarkerIcon getMarkerIcon(String id) {
        return new MarkerIcon(id);
    }
}
