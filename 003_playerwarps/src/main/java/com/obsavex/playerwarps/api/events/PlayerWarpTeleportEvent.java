/*
 * Carries the target warp, the player being moved and the Cause naming where the teleport began,
 * and listeners can cancel it through the base class. WLocation.teleportLocation accepts such an
 * event and, by its comment, posts it after the move.
 */
package com.obsavex.playerwarps.api.events;

import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player is teleported to a warp, after the checks and charges.
 */
public class PlayerWarpTeleportEvent extends PlayerWarpEvent {

    /**
     * One static list for the class, as Bukkit expects of every event that gets fired.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Warp warp;
    private final Player teleporter;
    /**
     * Fixed at construction; a listener cannot change the reported origin.
     */
    private final Cause cause;

    public PlayerWarpTeleportEvent(Warp warp, Player teleporter, Cause cause) {
        this.warp = warp;
        this.teleporter = teleporter;
        this.cause = cause;
    }

    public Warp getPlayerWarp() {
        return this.warp;
    }

    public Player getTeleporter() {
        return this.teleporter;
    }

    public Cause getCause() {
        return this.cause;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * Where the teleport was started from.
     */
    public enum Cause {
        CONFIRM_MENU,
        FAVOURITE_MENU,
        MYWARPS_MENU,
        PLAYER_WARP_MENU,
        VISITED_WARPS_MENU,
        TELEPORT_COMMAND,
        RANDOM_TELEPORT_COMMAND,
        TELEPORT_SIGN,
        TELEPORT_SPONSOR
    }
}
