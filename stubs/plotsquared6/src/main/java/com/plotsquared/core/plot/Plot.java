// Stand-in for a PlotSquared 6 plot: one chunk of a world, its owner and members; one object per chunk, so equal plots are the same.
package com.plotsquared.core.plot;

import com.plotsquared.core.location.Location;
import com.sk89q.worldedit.math.BlockVector3;
import org.bukkit.Bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class Plot {

    private static final Map<String, Plot> PLOTS = new HashMap<>();
    private final String world;
    private final int x;
    private final int z;
    private final HashSet<UUID> members = new HashSet<>();
    private UUID owner;

    private Plot(String world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /** The plot of that chunk. */
    public static Plot of(String world, int x, int z) {
        return PLOTS.computeIfAbsent(world + ":" + x + ":" + z, key -> new Plot(world, x, z));
    }

    public boolean hasOwner() {
        return this.owner != null;
    }

    public boolean isOwner(UUID uuid) {
        return uuid.equals(this.owner);
    }

    public HashSet<UUID> getMembers() {
        return this.members;
    }

    public UUID getOwner() {
        return this.owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    /** Hands over the middle of the plot, on top of its highest block. */
    public void getDefaultHome(Consumer<Location> result) {
        int x = (this.x << 4) + 8;
        int z = (this.z << 4) + 8;
        result.accept(Location.at(this.world, BlockVector3.at(x, Bukkit.getWorld(this.world).getHighestBlockYAt(x, z) + 1, z), 0, 0));
    }
}
