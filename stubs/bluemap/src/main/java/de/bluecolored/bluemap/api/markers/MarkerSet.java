// Stand-in for BlueMap's marker set (not served by any registry): a label and its markers by key.
package de.bluecolored.bluemap.api.markers;

import java.util.HashMap;
import java.util.Map;

public class MarkerSet {

    private final String label;
    private final boolean defaultHidden;
    private final Map<String, Marker> markers = new HashMap<>();

    private MarkerSet(String label, boolean defaultHidden) {
        this.label = label;
        this.defaultHidden = defaultHidden;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLabel() {
        // Adds " (hidden)" for a set hidden by default, while BlueMap's getLabel gives the label
        // alone.
        return this.label + (this.defaultHidden ? " (hidden)" : "");
    }

    public Map<String, Marker> getMarkers() {
        return this.markers;
    }

    public static class Builder {

        private String label;
        private boolean defaultHidden;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder defaultHidden(boolean defaultHidden) {
            this.defaultHidden = defaultHidden;
            return this;
        }

        /**
         * The value is dropped here, while BlueMap keeps whether the set can be toggled.
         */
        public Builder toggleable(boolean toggleable) {
            return this;
        }

        public MarkerSet build() {
            return new MarkerSet(this.label, this.defaultHidden);
        }
    }
}
