package com.obsavex.playerwarps.listeners.misc;

import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.listener.PluginListener;
import com.obsavex.playerwarps.listeners.block.sign.SignSettings;
import com.obsavex.playerwarps.sign.SetSign;
import com.obsavex.playerwarps.sign.TeleportSign;

/**
 * The warp signs: builds the set and teleport sign handlers, which register themselves when their
 * sign is enabled, and hands the set sign's layouts to SignSettings for renames and removals.
 */
public class WarpSignListener extends PluginListener<PlayerWarpsImpl> {

    public WarpSignListener(PlayerWarpsPlugin plugin, PlayerWarpsImpl warpManager) {
        super(plugin, warpManager);
        SetSign setSign = new SetSign((PlayerWarps) plugin, warpManager);
        new TeleportSign((PlayerWarps) plugin, warpManager);
        SignSettings.warpSignLines = setSign.finishedLines;
        SignSettings.removeSignLines = setSign.lines;
    }
}
