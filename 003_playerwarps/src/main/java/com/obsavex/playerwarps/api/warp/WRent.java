package com.obsavex.playerwarps.api.warp;

/**
 * The rent of a warp. Times are epoch milliseconds.
 */
public abstract class WRent {

    public abstract double getPrice();

    public abstract long getWarpLastRent();

    /**
     * When the next rent is due.
     */
    public abstract long getWarpNewRent();

    public abstract void setWarpLastRent(Long time);
}
