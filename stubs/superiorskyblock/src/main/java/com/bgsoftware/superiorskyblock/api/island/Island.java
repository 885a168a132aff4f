// Stand-in for a SuperiorSkyblock2 island: owner, members, lock and bans, over one chunk.
package com.bgsoftware.superiorskyblock.api.island;

import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Island {

    private final SuperiorPlayer owner;
    private final List<SuperiorPlayer> members = new ArrayList<>();
    private final Set<UUID> banned = new HashSet<>();
    private final Chunk chunk;
    private boolean locked;

    public Island(SuperiorPlayer owner, Chunk chunk) {
        this.owner = owner;
        this.chunk = chunk;
    }

    public SuperiorPlayer getOwner() {
        return this.owner;
    }

    public List<SuperiorPlayer> getIslandMembers(boolean includeOwner) {
        List<SuperiorPlayer> players = new ArrayList<>(this.members);
        if (includeOwner) players.add(this.owner);
        return players;
    }

    /**
     * The environment is ignored here, while SuperiorSkyblock2 picks the world by environment;
     * this gives the chunk's middle at Y 64, e.g. chunk (2, -1) gives x 40, z -8.
     */
    public Location getCenter(World.Environment environment) {
        return new Location(this.chunk.getWorld(), (this.chunk.getX() << 4) + 8, 64, (this.chunk.getZ() << 4) + 8);
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isBanned(SuperiorPlayer player) {
        return this.banned.contains(player.getUniqueId());
    }

    public void ban(SuperiorPlayer player) {
        this.banned.add(player.getUniqueId());
    }
}
