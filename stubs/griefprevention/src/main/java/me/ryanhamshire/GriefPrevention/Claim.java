// Stand-in for GriefPrevention's claim: a 16 by 16 area from its lesser corner, whole columns, with the trust given in it.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Claim {

    private static long nextId;

    public UUID ownerID;
    public Claim parent;
    public ArrayList<String> managers = new ArrayList<>();
    final Map<String, ClaimPermission> permissions = new HashMap<>();
    private final Location lesser;
    private final Long id = nextId++;

    public Claim(UUID ownerID, Location lesser) {
        this.ownerID = ownerID;
        this.lesser = lesser;
    }

    public ClaimPermission getPermission(String playerID) {
        return this.permissions.get(playerID);
    }

    public String getOwnerName() {
        return Bukkit.getOfflinePlayer(this.ownerID).getName();
    }

    public Location getLesserBoundaryCorner() {
        return this.lesser.clone();
    }

    /**
     * Every claim here is exactly 16 blocks square from its lesser corner, and excludeSubdivisions
     * is ignored, whereas GriefPrevention checks against the claim's own greater corner.
     */
    public boolean contains(Location location, boolean ignoreHeight, boolean excludeSubdivisions) {
        return location.getWorld().equals(this.lesser.getWorld()) && (ignoreHeight || location.getBlockY() >= this.lesser.getBlockY())
                && location.getBlockX() >= this.lesser.getBlockX() && location.getBlockX() < this.lesser.getBlockX() + 16
                && location.getBlockZ() >= this.lesser.getBlockZ() && location.getBlockZ() < this.lesser.getBlockZ() + 16;
    }

    public Long getID() {
        return this.id;
    }

    // Administrative claims belong to no player.
    public boolean isAdminClaim() {
        return this.ownerID == null;
    }
}
