package com.obsavex.playerwarps.api.expansion;

import com.obsavex.playerwarps.api.warp.Warp;

/**
 * An add-on that shows warps as markers on a web map.
 */
public abstract class WMapAddon extends Expansion {

    /**
     * True while the marker layer is new, so addNewWarps fills it.
     */
    protected boolean newSetup;

    public abstract void addMarker(Warp warp);

    public abstract void removeMarker(Warp warp);

    public abstract void updateMarker(Warp warp);

    /**
     * Called once the warps are loaded.
     */
    public abstract void addNewWarps();
}
