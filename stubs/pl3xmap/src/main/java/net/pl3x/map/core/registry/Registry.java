// Stand-in for Pl3xMap's registry (not served by any registry): keyed objects by their key.
package net.pl3x.map.core.registry;

import net.pl3x.map.core.Keyed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Registry<T extends Keyed> {

    private final Map<String, T> entries = new LinkedHashMap<>();

    public T register(T value) {
        this.entries.put(value.getKey(), value);
        return value;
    }

    public boolean has(String key) {
        return this.entries.containsKey(key);
    }

    public T get(String key) {
        return this.entries.get(key);
    }

    public Set<Map.Entry<String, T>> entrySet() {
        return this.entries.entrySet();
    }

    public Collection<T> values() {
        return this.entries.values();
    }
}
