// Stand-in for the Bukkit server API (not served): the working plug-in channel registry.
package org.bukkit.plugin.messaging;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {

    private final Map<String, Set<Plugin>> outgoing = new LinkedHashMap<>();

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // No null or channel-name checks here, unlike Bukkit, which throws on them.
        outgoing.computeIfAbsent(channel, k -> new HashSet<>()).add(plugin);
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) {
        for (Set<Plugin> plugins : outgoing.values()) plugins.remove(plugin);
        outgoing.values().removeIf(Set::isEmpty);
    }
}
