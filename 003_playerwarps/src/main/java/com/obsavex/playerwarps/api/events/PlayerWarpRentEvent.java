/*
 * Holds the warp, the rent outcome and the price as final fields set by the constructor; listeners
 * read them and may cancel through the base class.
 */
package com.obsavex.playerwarps.api.events;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpRentType;

import org.bukkit.event.HandlerList;

/**
 * Fired when rent falls due: SUCCESS before the owner is charged, ERROR before an unpaid warp is
 * removed.
 */
public class PlayerWarpRentEvent extends PlayerWarpEvent {

    /**
     * Bukkit reaches listeners through the static getHandlerList, so this list is shared by all
     * instances.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Warp warp;
    private final WarpRentType rentType;
    /**
     * Stored as given, with no check on its sign.
     */
    private final double price;

    public PlayerWarpRentEvent(Warp warp, WarpRentType rentType, double price) {
        this.warp = warp;
        this.rentType = rentType;
        this.price = price;
    }

    public Warp getPlayerWarp() {
        return this.warp;
    }

    public WarpRentType getRentType() {
        return this.rentType;
    }

    public double getPrice() {
        return this.price;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
