// Stand-in for SaberFactions' chunk location.
package com.massivecraft.factions;

import org.bukkit.Location;

import java.util.Objects;

public class FLocation {

    private final String world;
    private final int x;
    private final int z;

    public FLocation(Location location) {
        this.world = location.getWorld().getName();
        this.x = location.getBlockX() >> 4;
        this.z = location.getBlockZ() >> 4;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FLocation && ((FLocation) o).world.equals(this.world) && ((FLocation) o).x == this.x && ((FLocation) o).z == this.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.world, this.x, this.z);
    }
}
