// Stand-in for BlueMap's point marker (not served by any registry): a label at a position.
package de.bluecolored.bluemap.api.markers;

public class POIMarker extends Marker {

    private final double x, y, z;

    private POIMarker(String label, double x, double y, double z) {
        super(label);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return super.toString() + " at " + this.x + " " + this.y + " " + this.z;
    }

    public static class Builder {

        private String label;
        private double x, y, z;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder position(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public POIMarker build() {
            return new POIMarker(this.label, this.x, this.y, this.z);
        }
    }
}
