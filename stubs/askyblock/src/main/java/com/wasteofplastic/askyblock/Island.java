// Stand-in for ASkyBlock's island: its owner, members and centre.
package com.wasteofplastic.askyblock;

import org.bukkit.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Island {

    private final UUID owner;
    private final Location center;
    private final List<UUID> members = new ArrayList<>();

    public Island(UUID owner, Location center) {
        this.owner = owner;
        this.center = center;
        this.members.add(owner);
    }

    public UUID getOwner() {
        return this.owner;
    }

    public List<UUID> getMembers() {
        return this.members;
    }

    public Location getCenter() {
        return this.center;
    }
}
