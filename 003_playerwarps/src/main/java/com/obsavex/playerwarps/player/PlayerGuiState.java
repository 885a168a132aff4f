/*
 * Holds one player's GUI session. It records the chosen category, search text, sort order, the
 * open menu, the menu to return to, the warp being handled and a target player UUID. Setters only
 * store values, except setSortType, which also redraws an open warp list. Page numbers are not
 * kept here; they are read from the open WarpListGui using the target UUID. reset restores every
 * field to its starting value except the owner UUID and selectedPlayers.
 */
package com.obsavex.playerwarps.player;

import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.GuiElement;
import com.obsavex.playerwarps.gui.menu.CategoryFeature;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;

public class PlayerGuiState extends WGUIPlayer {
    /**
     * Only the UUID is kept, and getWarpPlayer looks the profile up in the manager on each call.
     */
    private final UUID playerUuid;

    private WCategory category;
    private GuiElement inventory;
    private String search;
    private WarpSortType sortType;
    private List<Warp> warps;
    private List<UUID> selectedPlayers;
    private UUID targetUuid;
    private Warp playerWarp;
    /**
     * Starts as true, and notReady reports the inverse.
     */
    private boolean ready = true;
    private GuiElement warpMenu = null;

    public PlayerGuiState(DatabasePlayer player) {
        this.playerUuid = player.getUUID();
    }

    @Override
    public WPlayer getWarpPlayer() {
        return PlayerWarpsImpl.getInstance().getWarpPlayer(this.playerUuid);
    }

    @Override
    public WCategory getCategory() {
        return this.category;
    }

    @Override
    public void setCategory(WCategory category) {
        this.category = category;
    }

    /**
     * Returns -1 when no WarpListGui is open. Page info is looked up by targetUuid.
     */
    @Override
    public int getPage() {
        if (this.inventory != null && this.inventory instanceof WarpListGui) {
            return ((WarpListGui) this.inventory).getPageInfo(this.targetUuid).getCurrentPage();
        }
        return -1;
    }

    @Override
    public int getPages() {
        if (this.inventory != null && this.inventory instanceof WarpListGui) {
            return ((WarpListGui) this.inventory).getPageInfo(this.targetUuid).getTotalPages();
        }
        return -1;
    }

    @Override
    public String getSearch() {
        return this.search;
    }

    @Override
    public void setSearch(String search) {
        this.search = search;
    }

    @Override
    public WarpSortType getSortType() {
        return this.sortType;
    }

    /**
     * Redraws only when a WarpListGui is open and the new sort type is non-null. The player passed
     * to update is the one for targetUuid, and the update key joins the sort type and the category
     * as strings, so a null category appends "null".
     */
    public void setSortType(WarpSortType sortType) {
        this.sortType = sortType;
        if (this.inventory instanceof WarpListGui) {
            if (sortType != null) {
                ((WarpListGui) this.inventory).update(Bukkit.getPlayer(this.targetUuid), String.valueOf(this.sortType) + this.category);
            }
        }
    }

    public void setWarps(List<Warp> warps) {
        this.warps = warps;
    }

    public List<Warp> getWarps() {
        return this.warps;
    }

    public void setSelectedPlayers(List<UUID> list) {
        this.selectedPlayers = list;
    }

    public List<UUID> getSelectedPlayers() {
        return this.selectedPlayers;
    }

    @Override
    public Warp getPlayerWarp() {
        return this.playerWarp;
    }

    @Override
    public void setPlayerWarp(Warp playerWarp) {
        this.playerWarp = playerWarp;
    }

    @Override
    public boolean notReady() {
        return !this.ready;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public GuiElement getWarpMenu() {
        return this.warpMenu;
    }

    public void setWarpMenu(GuiElement warpMenu) {
        this.warpMenu = warpMenu;
    }

    public void setInventory(GuiElement inventory) {
        this.inventory = inventory;
    }

    public GuiElement getInventory() {
        return this.inventory;
    }

    /**
     * Alias for setInventory, just as getLastMenu and setLastMenu are aliases for warpMenu.
     */
    public void setOpenMenu(GuiElement menu) {
        this.setInventory(menu);
    }

    /**
     * The last menu is the one to go back to, the same as the warp menu.
     */
    public GuiElement getLastMenu() {
        return this.getWarpMenu();
    }

    public void setLastMenu(GuiElement menu) {
        this.setWarpMenu(menu);
    }

    /**
     * The main menu, where the player starts.
     */
    public GuiElement getHomeMenu() {
        // Fetched from the GUI handler on each call, not stored.
        return PlayerWarpsImpl.getInstance().getGuiHandler().getMenu(CategoryFeature.class);
    }

    public UUID getTargetUuid() {
        return this.targetUuid;
    }

    public void setTargetUuid(UUID targetUuid) {
        this.targetUuid = targetUuid;
    }

    /**
     * Based only on the stored menu field.
     */
    @Override
    public boolean hasInventoryOpen() {
        return this.inventory != null;
    }

    @Override
    public void reset() {
        this.category = null;
        this.inventory = null;
        this.search = null;
        this.sortType = null;
        this.warps = null;
        this.playerWarp = null;
        this.ready = true;
        this.warpMenu = null;
        this.targetUuid = null;
    }
}
