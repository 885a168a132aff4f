// Stand-in for Pl3xMap's marker (not served by any registry): a keyed marker with options.
package net.pl3x.map.core.markers.marker;

import net.pl3x.map.core.Keyed;
import net.pl3x.map.core.markers.Point;
import net.pl3x.map.core.markers.option.Options;

public abstract class Marker extends Keyed {

    protected Options options;

    protected Marker(String key) {
        super(key);
    }

    public static Icon icon(String key, Point point, String image, int size) {
        return new Icon(key, point, image, size);
    }

    public void setOptions(Options.Builder options) {
        this.options = options.build();
    }
}
