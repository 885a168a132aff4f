// Stand-in for Landlord's owned land: its owner, their friends, and the place it was claimed from.
package biz.princeps.landlord.api;

import org.bukkit.Location;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IOwnedLand {

    private final UUID owner;
    private final Set<UUID> friends = ConcurrentHashMap.newKeySet();
    private final Location location;

    public IOwnedLand(UUID owner, Location location) {
        this.owner = owner;
        this.location = location.clone();
    }

    public UUID getOwner() {
        return this.owner;
    }

    public Collection<UUID> getFriends() {
        return this.friends;
    }

    public Location getALocation() {
        return this.location.clone();
    }
}
