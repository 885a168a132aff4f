// Stand-in for the Bukkit server (not served): a persistent data container kept in a map.
package org.bukkit.craftbukkit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CraftPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        // No argument checks are made: a null key is stored and a null type fails with a
        // NullPointerException, while CraftBukkit rejects either with an IllegalArgumentException.
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public CraftPersistentDataContainer copy() {
        CraftPersistentDataContainer copy = new CraftPersistentDataContainer();
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof CraftPersistentDataContainer) v = ((CraftPersistentDataContainer) v).copy();
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    /** Plain map of key text to value, for serialization. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey().toString(), v instanceof CraftPersistentDataContainer ? ((CraftPersistentDataContainer) v).toMap() : v);
        }
        return out;
    }

    public void putAll(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map) {
                CraftPersistentDataContainer inner = new CraftPersistentDataContainer();
                inner.putAll((Map<?, ?>) v);
                v = inner;
            }
            values.put(NamespacedKey.fromString(e.getKey().toString()), v);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftPersistentDataContainer)) return false;
        Map<NamespacedKey, Object> other = ((CraftPersistentDataContainer) o).values;
        if (!values.keySet().equals(other.keySet())) return false;
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            Object a = e.getValue();
            Object b = other.get(e.getKey());
            if (!Arrays.deepEquals(new Object[] {a}, new Object[] {b})) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the keys feed the hash, while CraftBukkit hashes the values too; equal containers
        // still get equal hashes here.
        return values.keySet().hashCode();
    }
}
