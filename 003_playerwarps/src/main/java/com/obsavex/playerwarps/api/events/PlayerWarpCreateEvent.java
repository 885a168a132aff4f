/*
 * Hands listeners the newly stored warp and the sender who made it, both fixed at construction,
 * with cancelling inherited from the base event.
 */
package com.obsavex.playerwarps.api.events;

import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;

/**
 * Fired after a new warp is stored; cancelling it deletes the warp again.
 */
public class PlayerWarpCreateEvent extends PlayerWarpEvent {

    /**
     * Bukkit finds listeners through the static getHandlerList, so one list serves every instance
     * and both getters return it.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Warp warp;
    private final CommandSender creator;

    public PlayerWarpCreateEvent(Warp warp, CommandSender creator) {
        this.warp = warp;
        this.creator = creator;
    }

    public Warp getPlayerWarp() {
        return this.warp;
    }

    public CommandSender getCreator() {
        return this.creator;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
