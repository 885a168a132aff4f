package com.obsavex.playerwarps.api.warp;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The ratings of a warp, one per rater.
 */
public abstract class WRate {

    public abstract HashMap<UUID, RateEntry> getRates();

    public abstract double getRateAverage();

    public abstract String getRateStars();

    /**
     * The sum of all rating points.
     */
    public abstract int getTotalRates();

    public abstract int getPlayersRatedAmount();

    /**
     * A rate of 0 removes the rater's rating.
     */
    public abstract void setWarpRate(UUID rater, int rate, String description);

    public abstract List<String> getEarnedRateRewards();

    public abstract void setEarnedRateRewards(List<String> rewards);

    public abstract static class RateEntry {

        public abstract UUID getRater();

        public abstract int getRate();

        public abstract String getDescription();
    }
}
