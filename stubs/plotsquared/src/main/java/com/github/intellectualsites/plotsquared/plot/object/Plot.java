// Stand-in for a PlotSquared 4 plot: one chunk of a world, its owner and members.
package com.github.intellectualsites.plotsquared.plot.object;

import org.bukkit.Bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Plot {

    static final Map<String, Plot> PLOTS = new HashMap<>();
    private final String world;
    private final int x;
    private final int z;
    private final Set<UUID> members = new HashSet<>();
    private UUID owner;

    Plot(String world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public boolean hasOwner() {
        return this.owner != null;
    }

    public boolean isOwner(UUID uuid) {
        return uuid.equals(this.owner);
    }

    public Set<UUID> getMembers() {
        return this.members;
    }

    public UUID getOwner() {
        return this.owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    /** The middle of the plot, on top of its highest block. */
    public Location getDefaultHome() {
        int x = (this.x << 4) + 8;
        int z = (this.z << 4) + 8;
        return new Location(this.world, x, Bukkit.getWorld(this.world).getHighestBlockYAt(x, z) + 1, z, 0, 0);
    }
}
