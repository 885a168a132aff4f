// Stand-in for the Bukkit server API (not served): the handlers registered for one event class.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {

    private static final List<HandlerList> allLists = new ArrayList<>();

    private final List<RegisteredListener> handlers = new ArrayList<>();
    private volatile RegisteredListener[] baked;

    public HandlerList() {
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (allLists) {
            for (HandlerList h : allLists) h.unregister(plugin);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        if (handlers.contains(listener)) throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        handlers.add(listener);
        baked = null;
    }

    public synchronized void unregister(Plugin plugin) {
        if (handlers.removeIf(l -> l.getPlugin().equals(plugin))) baked = null;
    }

    public synchronized void bake() {
        if (baked != null) return;
        List<RegisteredListener> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
        baked = sorted.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] handlers;
        while ((handlers = this.baked) == null) bake();
        return handlers;
    }
}
