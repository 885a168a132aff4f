// Stand-in for squaremap's point (not served by any registry): x and z on the map.
package xyz.jpenilla.squaremap.api;

public record Point(double x, double z) {

    public static Point point(double x, double z) {
        return new Point(x, z);
    }

    public static Point of(double x, double z) {
        return new Point(x, z);
    }
}
