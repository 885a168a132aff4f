/*
 * Hands listeners the warp about to be removed and the sender removing it; both are final and set
 * only by the constructor.
 */
package com.obsavex.playerwarps.api.events;

import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;

/**
 * Fired before a warp is removed.
 */
public class PlayerWarpRemoveEvent extends PlayerWarpEvent {

    /**
     * One static list per event class, returned by both getters, as Bukkit's event lookup expects.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Warp warp;
    private final CommandSender remover;

    public PlayerWarpRemoveEvent(Warp warp, CommandSender remover) {
        this.warp = warp;
        this.remover = remover;
    }

    public Warp getPlayerWarp() {
        return this.warp;
    }

    public CommandSender getRemover() {
        return this.remover;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
