// Stand-in for Pl3xMap's keyed object (not served by any registry): what a registry holds, by key.
package net.pl3x.map.core;

public abstract class Keyed {

    private final String key;

    protected Keyed(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
