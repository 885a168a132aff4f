// Stand-in for Pl3xMap's simple layer (not served by any registry): a label and its markers by key.
package net.pl3x.map.core.markers.layer;

import net.pl3x.map.core.Keyed;
import net.pl3x.map.core.markers.marker.Marker;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class SimpleLayer extends Keyed {

    private final Supplier<String> label;
    private boolean defaultHidden;
    private final Map<String, Marker> markers = new LinkedHashMap<>();

    public SimpleLayer(String key, Supplier<String> label) {
        super(key);
        this.label = label;
    }

    public String getLabel() {
        return this.label.get() + (this.defaultHidden ? " (hidden)" : "");
    }

    /**
     * This stub ignores the argument, unlike Pl3xMap, which keeps it as the layer's show-controls
     * setting.
     */
    public void setShowControls(boolean showControls) {
    }

    public void setDefaultHidden(boolean defaultHidden) {
        this.defaultHidden = defaultHidden;
    }

    public void addMarker(Marker marker) {
        this.markers.put(marker.getKey(), marker);
    }

    public boolean hasMarker(String key) {
        return this.markers.containsKey(key);
    }

    public void removeMarker(String key) {
        this.markers.remove(key);
    }

    public Map<String, Marker> registeredMarkers() {
        return this.markers;
    }
}
