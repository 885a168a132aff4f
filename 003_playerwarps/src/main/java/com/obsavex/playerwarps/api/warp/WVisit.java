/*
 * Holds a warp's visit counts and two UUID visitor lists. setWarpVisits sets both counts at once,
 * so raising one means passing the other's current value, for example
 * setWarpVisits(getWarpVisits() + 1, getPurgedWarpVisits()).
 */
package com.obsavex.playerwarps.api.warp;

import java.util.List;
import java.util.UUID;

/**
 * The visit counters and visitor lists of a warp.
 */
public abstract class WVisit {

    public abstract int getWarpVisits();

    public abstract int getPurgedWarpVisits();

    public abstract void setWarpVisits(int visits, int purgedVisits);

    public abstract List<UUID> getWarpVisited();

    public abstract void setWarpVisited(List<UUID> visited);

    public abstract List<UUID> getWarpVisitedBoosted();

    public abstract void setWarpVisitedBoosted(List<UUID> visited);
}
