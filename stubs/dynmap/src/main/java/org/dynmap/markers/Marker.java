// Stand-in for dynmap's marker (not served by any registry): label, place, icon and popup text.
package org.dynmap.markers;

/**
 * A class made only within this package, while dynmap's marker is an interface whose markers come
 * from MarkerSet.createMarker.
 */
public class Marker {

    private final MarkerSet set;
    private final String id;
    private final MarkerIcon icon;
    private String label, description, world;
    private double x, y, z;

    Marker(MarkerSet set, String id, String label, MarkerIcon icon) {
        this.set = set;
        this.id = id;
        this.label = label;
        this.icon = icon;
    }

    public void deleteMarker() {
        this.set.markers.remove(this.id);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocation(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return this.id + ": " + this.label + " in " + this.world + " at " + this.x + " " + this.y + " " + this.z + ", icon " + this.icon
                + (this.description == null ? "" : ", popup: " + this.description.replaceAll("(<[^>]*>)+", " ").trim());
    }
}
