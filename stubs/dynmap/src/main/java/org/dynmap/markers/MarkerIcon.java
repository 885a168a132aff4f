// Stand-in for dynmap's marker icon (not served by any registry): its id.
package org.dynmap.markers;

public class MarkerIcon {

    private final String id;

    public MarkerIcon(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
