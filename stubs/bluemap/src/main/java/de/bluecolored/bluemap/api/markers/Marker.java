// Stand-in for BlueMap's marker (not served by any registry): its label.
package de.bluecolored.bluemap.api.markers;

public abstract class Marker {

    private String label;

    protected Marker(String label) {
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
