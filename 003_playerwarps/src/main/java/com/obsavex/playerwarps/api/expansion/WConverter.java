package com.obsavex.playerwarps.api.expansion;

/**
 * An add-on that copies warps from another warp plug-in when it loads.
 */
public abstract class WConverter extends Expansion {
}
