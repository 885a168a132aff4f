package com.obsavex.playerwarps.gui.provider;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.SearchGui;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.player.PlayerGuiState;

import java.util.List;
import java.util.function.Function;

/**
 * Searches a warp list menu's warps by name or owner. The results are stored on the player's GUI
 * state, where the menu picks them up when it opens.
 */
public class WarpListProvider extends SearchGui<Warp> {

    public WarpListProvider(WarpListGui gui, Function<PlayerGuiState, List<Warp>> warps) {
        super(gui, warps, warpFilter, warpSorter);
    }

    @Override
    public MenuInventory createResultsGui(WPlayer player, List<Warp> results) {
        return this.gui.open(player.getPlayer());
    }
}
