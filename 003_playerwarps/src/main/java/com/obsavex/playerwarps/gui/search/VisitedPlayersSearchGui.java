package com.obsavex.playerwarps.gui.search;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.gui.SearchGui;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.player.PlayerGuiState;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Searches a player list menu's players by name. The results are stored on the player's GUI state
 * as the selected players, where the menu picks them up when it opens.
 */
public class VisitedPlayersSearchGui extends SearchGui<UUID> {

    public VisitedPlayersSearchGui(WarpListGui gui, Function<PlayerGuiState, List<UUID>> players) {
        super(gui, players, playerFilter, playerSorter);
    }

    @Override
    public MenuInventory createResultsGui(WPlayer player, List<UUID> results) {
        return this.gui.open(player.getPlayer());
    }
}
