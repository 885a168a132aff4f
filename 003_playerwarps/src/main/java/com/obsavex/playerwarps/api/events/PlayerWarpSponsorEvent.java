/*
 * Gives listeners the warp, the sponsor id, the player and the payment before a sponsorship is
 * applied. Every field is final and set only by the constructor, so a listener can read or cancel
 * but not alter the payment.
 */
package com.obsavex.playerwarps.api.events;

import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired before a warp is sponsored with a sponsor item. A price of -1 means it is paid with the
 * item, which is null otherwise.
 */
public class PlayerWarpSponsorEvent extends PlayerWarpEvent {

    /**
     * Shared by all instances through the static getHandlerList, which Bukkit calls to find
     * listeners.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Warp warp;
    private final String sponsorId;
    private final Player player;
    /**
     * Read together with item, for example 500.0 with a null item for a money payment, or -1 with
     * the sponsor item.
     */
    private final double price;
    private final ItemStack item;

    public PlayerWarpSponsorEvent(Warp warp, String sponsorId, Player player, double price, ItemStack item) {
        this.warp = warp;
        this.sponsorId = sponsorId;
        this.player = player;
        this.price = price;
        this.item = item;
    }

    public Warp getPlayerWarp() {
        return this.warp;
    }

    public String getSponsorId() {
        return this.sponsorId;
    }

    public Player getPlayer() {
        return this.player;
    }

    public double getPrice() {
        return this.price;
    }

    public ItemStack getItem() {
        return this.item;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
