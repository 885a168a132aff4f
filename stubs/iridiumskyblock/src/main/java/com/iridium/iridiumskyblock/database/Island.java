// Stand-in for IridiumSkyblock's island: a chunk of the island world, with its owner and members.
package com.iridium.iridiumskyblock.database;

import org.bukkit.Location;
import org.bukkit.World;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Island {

    private final User owner;
    private final List<User> members = new CopyOnWriteArrayList<>();
    private final int chunkX;
    private final int chunkZ;
    private final int y;

    public Island(User owner, Location location) {
        this.owner = owner;
        this.members.add(owner);
        this.chunkX = location.getBlockX() >> 4;
        this.chunkZ = location.getBlockZ() >> 4;
        this.y = location.getBlockY();
    }

    public User getOwner() {
        return this.owner;
    }

    public List<User> getMembers() {
        return this.members;
    }

    public Location getCenter(World world) {
        return new Location(world, this.chunkX * 16 + 8, this.y, this.chunkZ * 16 + 8);
    }

    /**
     * Only the chunk is compared, so an island here is one chunk; IridiumSkyblock islands cover a
     * larger square.
     */
    public boolean isInIsland(Location location) {
        return location.getBlockX() >> 4 == this.chunkX && location.getBlockZ() >> 4 == this.chunkZ;
    }
}
