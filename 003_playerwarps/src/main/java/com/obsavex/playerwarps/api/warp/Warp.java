/*
 * Describes one warp for add-ons: its id, name and owner, a WLocation, and separate WRent, WVisit,
 * WRate and WIcon objects for rent, visits, ratings and icon. It also holds access lists, prices,
 * lock, password and sponsor state. Setters replace a value whole, and list setters such as
 * setBanned take the full new list rather than one entry. compareTo comes from Comparable and is
 * left to the implementation.
 */
package com.obsavex.playerwarps.api.warp;

import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * A player warp. Warps sort by the plug-in's order through compareTo.
 */
public abstract class Warp implements Comparable<Warp> {

    /**
     * The same long id that PlayerWarpsAPI.updateWarp takes.
     */
    public abstract long getID();

    public abstract String getWarpName();

    public abstract String getWarpDisplayName();

    public abstract UUID getUUID();

    public abstract WPlayer getWarpPlayer();

    public abstract boolean isWarpOwner(CommandSender sender, String permission);

    public abstract WLocation getWarpLocation();

    public abstract String getWarpDescription(boolean orDefault);

    public abstract List<WCategory> getWarpCategory();

    public abstract WRent getWarpRent();

    public abstract WVisit getWarpVisit();

    public abstract WRate getWarpRate();

    public abstract WIcon getWarpIcon();

    public abstract long getWarpDate();

    public abstract WarpType getWarpType();

    /**
     * Boxed Double, so it can be null, unlike getTeleportPrice, which returns a primitive.
     */
    public abstract Double getWarpCost();

    /**
     * Takes the player as input, unlike getWarpCost, so the result can depend on who teleports.
     */
    public abstract double getTeleportPrice(WPlayer player);

    public abstract List<WPayer> getPaid();

    public abstract List<UUID> getBanned();

    public abstract List<UUID> getWhitelisted();

    public abstract boolean isWhitelistEnabled();

    public abstract WSponsor getSponsorWarp();

    public abstract String getWarpPassword();

    public abstract boolean isWarpLocked();

    public abstract long getRandomSort();

    public abstract long getFavoriteCount();

    public abstract void setWarpName(String name);

    public abstract void setWarpPlayer(WPlayer player);

    public abstract void setWarpDescription(String description);

    public abstract void setWarpCategory(List<WCategory> categories);

    public abstract void setWarpDate(long date);

    public abstract void setWarpCost(Double cost);

    public abstract void setPaid(List<WPayer> paid);

    public abstract void setBanned(List<UUID> banned);

    public abstract void setWhitelisted(List<UUID> whitelisted);

    public abstract void setWhitelistEnabled(boolean whitelistEnabled);

    /**
     * A null id clears the sponsor. Returns false when the id already sponsors a warp.
     */
    public abstract boolean setSponsorWarp(String id, long time);

    public abstract void setWarpLocked(boolean locked);

    public abstract void setWarpPassword(String password);

    public abstract void setRandomSort(long sort);

    public abstract void purge();

    /**
     * Fires a cancellable remove event first unless skipEvent is true.
     */
    public abstract void removeWarp(boolean skipEvent, CommandSender remover);
}
