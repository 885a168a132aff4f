// Stand-in for squaremap's API provider (not served by any registry): hands out the running squaremap.
package xyz.jpenilla.squaremap.api;

public final class SquaremapProvider {

    private static Squaremap instance;

    public static Squaremap get() {
        return instance;
    }

    public static void register(Squaremap squaremap) {
        instance = squaremap;
    }
}
