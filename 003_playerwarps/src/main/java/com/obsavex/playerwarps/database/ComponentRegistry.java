/*
 * Keeps Module instances in registration order beside the PluginContext, finds one by class for
 * callers, and on shutdown calls disable on each in that same order.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.context.PluginContext;
import com.obsavex.playerwarps.context.components.module.Module;

import java.util.ArrayList;
import java.util.List;

public class ComponentRegistry {

    private final List<Module> entries = new ArrayList<>();
    private final PluginContext plugin;

    public ComponentRegistry(PluginContext plugin) {
        this.plugin = plugin;
    }

    public void register(Module entry) {
        this.entries.add(entry);
    }

    public void shutdown() {
        this.entries.forEach(Module::disable);
    }

    public <T extends Module> T getEntry(Class<T> clazz) {
        // Matches when clazz is the entry's class or a supertype of it, so asking for an interface
        // returns its first registered implementation; null when nothing matches.
        return this.entries.stream().filter(entry -> clazz.isAssignableFrom(entry.getClass())).map(entry -> (T) entry).findFirst().orElse(null);
    }

    public List<Module> getEntries() {
        return this.entries;
    }

    public PluginContext getPlugin() {
        return this.plugin;
    }
}
