// Stand-in for the Bukkit server API (not served): the working plug-in channel registry.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {

    private final Map<String, Set<Plugin>> outgoing = new LinkedHashMap<>();
    private final Map<String, List<Object[]>> incoming = new LinkedHashMap<>();

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(channel, k -> new HashSet<>()).add(plugin);
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        Set<Plugin> plugins = outgoing.get(channel);
        if (plugins != null) {
            plugins.remove(plugin);
            if (plugins.isEmpty()) outgoing.remove(channel);
        }
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) {
        for (String channel : new ArrayList<>(outgoing.keySet())) unregisterOutgoingPluginChannel(plugin, channel);
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        List<Object[]> list = incoming.get(channel);
        if (list != null) list.removeIf(r -> r[0] == plugin && r[1] == listener);
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
        List<Object[]> list = incoming.get(channel);
        if (list != null) list.removeIf(r -> r[0] == plugin);
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin) {
        for (List<Object[]> list : incoming.values()) list.removeIf(r -> r[0] == plugin);
    }
}
