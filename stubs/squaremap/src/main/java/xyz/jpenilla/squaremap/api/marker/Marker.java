// Stand-in for squaremap's marker (not served by any registry): a marker with options.
package xyz.jpenilla.squaremap.api.marker;

import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.Point;

public abstract class Marker {

    protected MarkerOptions options;

    public static Icon icon(Point point, Key image, int size) {
        return new Icon(point, image, size);
    }

    public Marker markerOptions(MarkerOptions.Builder options) {
        this.options = options.build();
        return this;
    }
}
