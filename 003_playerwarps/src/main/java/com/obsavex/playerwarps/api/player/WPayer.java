package com.obsavex.playerwarps.api.player;

import com.obsavex.playerwarps.api.warp.Warp;

import java.util.UUID;

/**
 * A player's payment for a warp. A time of -1 never expires.
 */
public abstract class WPayer {

    public abstract UUID getPayer();

    public abstract Warp getPlayerWarp();

    public abstract long getTime();

    public abstract long getTimeLeft();
}
