package com.obsavex.playerwarps.api.player;

import com.obsavex.playerwarps.api.warp.Warp;

import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * A player known to the plug-in, online or not. Times are epoch milliseconds.
 */
public abstract class WPlayer {

    public abstract UUID getUUID();

    public abstract String getName();

    /**
     * Null while the player is offline.
     */
    public abstract Player getPlayer();

    public abstract OfflinePlayer getOfflinePlayer();

    public abstract List<Warp> getWarps(boolean locked);

    public abstract WGUIPlayer getGUIPlayer();

    public abstract List<Warp> getFavouriteWarps();

    public abstract void setFavouriteWarps(List<Warp> warps);

    public abstract List<Warp> getVisitedWarps();

    public abstract void setVisitedWarps(List<Warp> warps);

    public abstract long getLastPlayed();

    public abstract void setLastPlayed(Long time);

    public abstract Warp getPendingWarp();

    public abstract void setPendingWarp(Warp warp);

    public abstract Long getSponsorCooldown();

    public abstract void setSponsorCooldown(Long time, boolean save);

    public abstract long getStaticWarps();

    public abstract void setStaticWarps(long amount);

    public abstract long getUsedWarps();

    /**
     * Long.MAX_VALUE means no limit.
     */
    public abstract long getMaximumWarps();

    public abstract String getPrettyMaximumWarps();

    public abstract double getSetPrice();

    public abstract void setSetPrice(double price);

    public abstract double getMaxWarpCostPrice();

    public abstract double getMinWarpCostPrice();

    /**
     * Messages kept for the player while offline.
     */
    public abstract List<String> getMessages();

    /**
     * Adding sends the message to an online player, otherwise keeps it; removing drops a kept one.
     */
    public abstract void manageMessage(String message, boolean add);

    public abstract void purgeLimit();

    public abstract void refreshName();

    public abstract String getLanguage();

    public abstract void setLanguage(String language);

    public abstract List<String> getLogs();

    public abstract void setLogs(List<String> logs);

    public abstract List<String> getEarnedRateRewards();

    public abstract void setEarnedRateRewards(List<String> rewards);
}
