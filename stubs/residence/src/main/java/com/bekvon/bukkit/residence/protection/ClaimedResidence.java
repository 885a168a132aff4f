// Stand-in for a Residence residence: owner name, subzones, flags and its cuboid area.
package com.bekvon.bukkit.residence.protection;

import org.bukkit.Chunk;
import org.bukkit.Location;

import java.util.ArrayList;
import java.util.List;

public class ClaimedResidence {

    private final String owner;
    private final List<ClaimedResidence> subzones = new ArrayList<>();
    private final ResidencePermissions permissions = new ResidencePermissions();
    private final CuboidArea[] areas;

    public ClaimedResidence(String owner, Chunk chunk) {
        this.owner = owner;
        this.areas = new CuboidArea[]{new CuboidArea(new Location(chunk.getWorld(), (chunk.getX() << 4) + 15, chunk.getWorld().getMaxHeight(), (chunk.getZ() << 4) + 15))};
    }

    public String getOwner() {
        return this.owner;
    }

    public List<ClaimedResidence> getSubzones() {
        return this.subzones;
    }

    public ResidencePermissions getPermissions() {
        return this.permissions;
    }

    public CuboidArea[] getAreaArray() {
        return this.areas;
    }

    /**
     * Keeps only the high corner, unlike Residence's CuboidArea, which also holds a low corner and
     * offers getLowLocation.
     */
    public static class CuboidArea {

        private final Location high;

        CuboidArea(Location high) {
            this.high = high;
        }

        public Location getHighLocation() {
            return this.high;
        }
    }
}
