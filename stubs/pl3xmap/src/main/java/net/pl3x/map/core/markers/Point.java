// Stand-in for Pl3xMap's point (not served by any registry): x and z on the map.
package net.pl3x.map.core.markers;

public record Point(double x, double z) {

    public static Point of(double x, double z) {
        return new Point(x, z);
    }
}
