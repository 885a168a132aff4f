/*
 * Tells listeners which stored value of a player is about to change. It carries only the player
 * and a Type, not the old or new value.
 */
package com.obsavex.playerwarps.api.events.update;

import com.obsavex.playerwarps.api.events.PlayerWarpEvent;
import com.obsavex.playerwarps.api.player.WPlayer;

import org.bukkit.event.HandlerList;

/**
 * Fired before a stored value of a player changes; the type names the value.
 */
public class WarpPlayerUpdateEvent extends PlayerWarpEvent {

    /**
     * Shared by all instances; Bukkit reaches it through the static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    private final WPlayer player;
    private final Type type;

    public WarpPlayerUpdateEvent(WPlayer player, Type type) {
        this.player = player;
        this.type = type;
    }

    /**
     * The player whose value changes.
     */
    public WPlayer getUpdatedValue() {
        return this.player;
    }

    public Type getType() {
        return this.type;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * Each name matches a WPlayer setter, for example LANGUAGE_UPDATE and setLanguage, with
     * MESSAGE_UPDATE matching manageMessage.
     */
    public enum Type {
        LAST_PLAYED_UPDATE,
        PENDING_WARP_UPDATE,
        SPONSOR_COOLDOWN_UPDATE,
        VISITED_WARPS_UPDATE,
        FAVOURITE_WARPS_UPDATE,
        MESSAGE_UPDATE,
        STATIC_WARPS_UPDATE,
        LOGS_UPDATE,
        LANGUAGE_UPDATE,
        EARNED_RATE_REWARDS_UPDATE
    }
}
