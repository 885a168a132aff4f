package com.obsavex.playerwarps.api.expansion;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * An add-on for a land, claim or island plug-in that decides where players may set warps.
 */
public abstract class WAddon extends Expansion implements Listener {

    /**
     * The name given to warps the add-on creates; %player% stands for the owner.
     */
    protected String warpNameReplacement;

    /**
     * Null when the player may set a warp here; otherwise a task that tells the player why not.
     */
    public abstract Runnable isAuthorized(Player player);

    /**
     * Runs just before a player is teleported to the location.
     */
    public void force(Player player, Location location) {
    }
}
