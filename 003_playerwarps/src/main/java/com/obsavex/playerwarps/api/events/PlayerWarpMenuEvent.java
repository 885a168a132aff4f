/*
 * Carries the viewer, the title and the menu kind of a menu about to open. All three are final
 * with no setters, so listeners can read them or cancel through the base class but cannot change
 * them.
 */
package com.obsavex.playerwarps.api.events;

import com.obsavex.playerwarps.api.player.WPlayer;

import org.bukkit.event.HandlerList;

/**
 * Fired before a menu opens; the title is the one the menu will show.
 */
public class PlayerWarpMenuEvent extends PlayerWarpEvent {

    /**
     * Bukkit looks up listeners through the static getHandlerList, so this single list is shared
     * by all instances.
     */
    private static final HandlerList handlers = new HandlerList();
    private final WPlayer viewer;
    private final String title;
    private final MenuType menuType;

    public PlayerWarpMenuEvent(WPlayer viewer, String title, MenuType menuType) {
        this.viewer = viewer;
        this.title = title;
        this.menuType = menuType;
    }

    public WPlayer getViewer() {
        return this.viewer;
    }

    public String getTitle() {
        return this.title;
    }

    public MenuType getMenuType() {
        return this.menuType;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * The constructor does no check, so menuType may be null if a caller passes null.
     */
    public enum MenuType {
        BANNED,
        CATEGORY,
        CONFIRM,
        FAVOURITE,
        MANAGE_WARP,
        MY_WARPS,
        PLAYER_WARP,
        RATE,
        VISITED_PLAYERS,
        VISITED_WARPS
    }
}
