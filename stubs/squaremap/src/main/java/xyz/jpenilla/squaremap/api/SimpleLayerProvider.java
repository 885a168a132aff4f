// Stand-in for squaremap's simple layer (not served by any registry): a label and its markers by key.
package xyz.jpenilla.squaremap.api;

import xyz.jpenilla.squaremap.api.marker.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleLayerProvider {

    private final String label;
    private final boolean defaultHidden;
    private final Map<Key, Marker> markers = new LinkedHashMap<>();

    private SimpleLayerProvider(String label, boolean defaultHidden) {
        this.label = label;
        this.defaultHidden = defaultHidden;
    }

    public static Builder builder(String label) {
        return new Builder(label);
    }

    public String getLabel() {
        // Adds " (hidden)" for hidden layers; squaremap returns just the label.
        return this.label + (this.defaultHidden ? " (hidden)" : "");
    }

    public void addMarker(Key key, Marker marker) {
        this.markers.put(key, marker);
    }

    public boolean hasMarker(Key key) {
        return this.markers.containsKey(key);
    }

    public void removeMarker(Key key) {
        this.markers.remove(key);
    }

    public Map<Key, Marker> registeredMarkers() {
        return this.markers;
    }

    public static class Builder {

        private final String label;
        private boolean defaultHidden;

        Builder(String label) {
            this.label = label;
        }

        public Builder showControls(boolean showControls) {
            // The flag is ignored here; squaremap stores it for the built layer.
            return this;
        }

        public Builder defaultHidden(boolean defaultHidden) {
            this.defaultHidden = defaultHidden;
            return this;
        }

        public SimpleLayerProvider build() {
            return new SimpleLayerProvider(this.label, this.defaultHidden);
        }
    }
}
