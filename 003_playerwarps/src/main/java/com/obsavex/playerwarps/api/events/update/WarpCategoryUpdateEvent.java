/*
 * Gives listeners the warp and a category list before the warp's categories change. Note that the
 * list comes first in the constructor, unlike the other events, which take the warp first.
 */
package com.obsavex.playerwarps.api.events.update;

import com.obsavex.playerwarps.api.events.PlayerWarpEvent;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;

import java.util.List;

import org.bukkit.event.HandlerList;

/**
 * Fired before a warp's categories change.
 */
public class WarpCategoryUpdateEvent extends PlayerWarpEvent {

    private static final HandlerList handlers = new HandlerList();
    /**
     * Stored as given, not copied, so a listener that edits it edits the caller's list.
     */
    private final List<WCategory> categories;
    private final Warp warp;

    public WarpCategoryUpdateEvent(List<WCategory> categories, Warp warp) {
        this.categories = categories;
        this.warp = warp;
    }

    public List<WCategory> getCategories() {
        return this.categories;
    }

    public Warp getPlayerWarp() {
        return this.warp;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
