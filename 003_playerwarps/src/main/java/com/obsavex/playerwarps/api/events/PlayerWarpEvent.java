package com.obsavex.playerwarps.api.events;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Base of the plug-in's events. They may be fired off the main thread, and then count as
 * asynchronous.
 */
public abstract class PlayerWarpEvent extends Event implements Cancellable {

    private boolean cancelled;

    protected PlayerWarpEvent() {
        super(!Bukkit.isPrimaryThread());
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Called by the plug-in once the action of an uncancelled event is done.
     */
    public void postEvent() {
    }
}
