package com.obsavex.playerwarps.api.warp;

import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WPlayer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Where a warp points: a world by name, coordinates, rotation and, across servers, a server name.
 */
public abstract class WLocation {

    public abstract String getWorld();

    public abstract World getBukkitWorld();

    /**
     * Null while the world is not loaded.
     */
    public abstract Location getLocation();

    public abstract double getX();

    public abstract double getY();

    public abstract double getZ();

    public abstract float getYaw();

    public abstract float getPitch();

    public abstract String getWorldType();

    public abstract String getWarpServer();

    public abstract boolean isLocationSafe();

    public abstract void setLocationSafe();

    public abstract void setWarpLocation(WLocation location);

    /**
     * Runs the checks, charges and the teleport event before teleportLocation.
     */
    public abstract void teleportWarp(Player player, PlayerWarpTeleportEvent.Cause cause);

    /**
     * Moves the player without checks; the event, when given, is posted afterwards.
     */
    public abstract void teleportLocation(Player player, WPlayer warpPlayer, PlayerWarpTeleportEvent event);
}
