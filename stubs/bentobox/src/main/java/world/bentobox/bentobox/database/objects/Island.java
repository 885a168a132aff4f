// Stand-in for BentoBox's island: its owner, members and centre.
package world.bentobox.bentobox.database.objects;

import org.bukkit.Location;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Island {

    private final UUID owner;
    private final Location center;
    private final Set<UUID> members = new HashSet<>();

    public Island(UUID owner, Location center) {
        this.owner = owner;
        this.center = center;
        this.members.add(owner);
    }

    public UUID getOwner() {
        return this.owner;
    }

    /**
     * Hands out the live, changeable set, while BentoBox returns an immutable one.
     */
    public Set<UUID> getMemberSet() {
        return this.members;
    }

    public Location getCenter() {
        return this.center;
    }
}
