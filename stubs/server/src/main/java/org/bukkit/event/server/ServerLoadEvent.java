// Stand-in for the Bukkit server API (not served): the server finished loading its plug-ins.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ServerLoadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final LoadType type;

    public ServerLoadEvent(LoadType type) {
        this.type = type;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum LoadType {
        STARTUP, RELOAD
    }
}
