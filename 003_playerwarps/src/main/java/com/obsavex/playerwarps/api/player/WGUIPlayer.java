package com.obsavex.playerwarps.api.player;

import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;

/**
 * What a player has chosen in the menus: warp, category, search, sort and page.
 */
public abstract class WGUIPlayer {

    public abstract WPlayer getWarpPlayer();

    public abstract Warp getPlayerWarp();

    public abstract void setPlayerWarp(Warp warp);

    public abstract WCategory getCategory();

    public abstract void setCategory(WCategory category);

    public abstract String getSearch();

    public abstract void setSearch(String search);

    public abstract WarpSortType getSortType();

    public abstract boolean notReady();

    public abstract void setReady(boolean ready);

    /**
     * -1 while no warp list is open.
     */
    public abstract int getPage();

    public abstract int getPages();

    public abstract boolean hasInventoryOpen();

    public abstract void reset();
}
