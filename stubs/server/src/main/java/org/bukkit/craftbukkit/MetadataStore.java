// Stand-in for the Bukkit server (not served): plug-in metadata kept per key.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

class MetadataStore {

    private final Map<String, List<MetadataValue>> values = new HashMap<>();

    synchronized void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = values.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    synchronized List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> list = values.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    synchronized void removeMetadata(String key, Plugin plugin) {
        List<MetadataValue> list = values.get(key);
        if (list == null) return;
        list.removeIf(v -> v.getOwningPlugin() == plugin);
        if (list.isEmpty()) values.remove(key);
    }
}
