// Stand-in for Pl3xMap's vector (not served by any registry): an x and z offset.
package net.pl3x.map.core.markers;

public record Vector(double x, double z) {

    public static Vector of(double x, double z) {
        return new Vector(x, z);
    }
}
