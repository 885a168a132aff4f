// Stand-in for squaremap's registry (not served by any registry): values by key.
package xyz.jpenilla.squaremap.api;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry<T> {

    private final Map<Key, T> entries = new LinkedHashMap<>();

    /**
     * A repeated key replaces the old value here; squaremap's registry throws
     * IllegalArgumentException instead.
     */
    public void register(Key key, T value) {
        this.entries.put(key, value);
    }

    public boolean hasEntry(Key key) {
        return this.entries.containsKey(key);
    }

    public T get(Key key) {
        return this.entries.get(key);
    }

    public Map<Key, T> entries() {
        return this.entries;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        this.entries.forEach((key, value) -> text.append(key).append(value instanceof BufferedImage image
                ? " " + image.getWidth() + "x" + image.getHeight() : "").append("; "));
        return text.toString();
    }
}
