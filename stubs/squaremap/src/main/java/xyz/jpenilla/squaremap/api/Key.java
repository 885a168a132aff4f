// Stand-in for squaremap's key (not served by any registry): a name.
package xyz.jpenilla.squaremap.api;

public record Key(String key) {

    public static Key of(String key) {
        return new Key(key);
    }

    @Override
    public String toString() {
        return this.key;
    }
}
