// Stand-in for BlueMap's world (not served by any registry): its id.
package de.bluecolored.bluemap.api;

public class BlueMapWorld {

    private final String id;

    public BlueMapWorld(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
