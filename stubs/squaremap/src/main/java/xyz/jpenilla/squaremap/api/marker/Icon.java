// Stand-in for squaremap's icon marker (not served by any registry): an image at a point.
package xyz.jpenilla.squaremap.api.marker;

import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.Point;

public class Icon extends Marker {

    private final Point point;
    private final Key image;
    private final int size;
    private Point anchor;

    Icon(Point point, Key image, int size) {
        this.point = point;
        this.image = image;
        this.size = size;
    }

    public Icon anchor(Point anchor) {
        this.anchor = anchor;
        return this;
    }

    @Override
    public String toString() {
        return "icon " + this.image + " size " + this.size + " at " + this.point + " anchor " + this.anchor + ", " + this.options;
    }
}
