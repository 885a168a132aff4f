// Stand-in for dynmap's marker set (not served by any registry): a label and its markers by id.
package org.dynmap.markers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MarkerSet {

    private final String label;
    final Map<String, Marker> markers = new HashMap<>();

    MarkerSet(String label) {
        this.label = label;
    }

    public String getMarkerSetLabel() {
        return this.label;
    }

    public Collection<Marker> getMarkers() {
        return this.markers.values();
    }

    /**
     * The persistent flag is ignored here; dynmap keeps persistent markers across restarts.
     */
    public Marker createMarker(String id, String label, String world, double x, double y, double z, MarkerIcon icon, boolean persistent) {
        if (this.markers.containsKey(id)) return null;
        Marker marker = new Marker(this, id, label, icon);
        marker.setLocation(world, x, y, z);
        this.markers.put(id, marker);
        return marker;
    }

    public Marker findMarker(String id) {
        return this.markers.get(id);
    }
}
