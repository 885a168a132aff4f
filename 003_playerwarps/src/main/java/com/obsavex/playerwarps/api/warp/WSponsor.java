package com.obsavex.playerwarps.api.warp;

/**
 * A sponsor slot held by a warp until its expiry time (epoch milliseconds).
 */
public abstract class WSponsor {

    /**
     * The key of the sponsor item in the category file.
     */
    public abstract String getID();

    public abstract Warp getPlayerWarp();

    public abstract long getTime();

    public abstract long getTimeLeft();

    public abstract long getRepeatingTime();

    public abstract boolean isAutomatic();
}
