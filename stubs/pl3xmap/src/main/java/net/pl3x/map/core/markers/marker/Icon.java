// Stand-in for Pl3xMap's icon marker (not served by any registry): an image at a point.
package net.pl3x.map.core.markers.marker;

import net.pl3x.map.core.markers.Point;
import net.pl3x.map.core.markers.Vector;

public class Icon extends Marker {

    private final Point point;
    private final String image;
    private final int size;
    private Vector anchor;

    Icon(String key, Point point, String image, int size) {
        super(key);
        this.point = point;
        this.image = image;
        this.size = size;
    }

    public void setAnchor(Vector anchor) {
        this.anchor = anchor;
    }

    @Override
    public String toString() {
        return "icon " + this.image + " size " + this.size + " at " + this.point + " anchor " + this.anchor + ", " + this.options;
    }
}
