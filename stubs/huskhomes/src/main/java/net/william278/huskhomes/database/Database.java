// Stand-in for HuskHomes' database: each user's last position and current teleport, in memory.
package net.william278.huskhomes.database;

import net.william278.huskhomes.user.OnlineUser;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public class Database {

    private final Map<UUID, Location> lastPositions = new ConcurrentHashMap<>();
    private final Map<UUID, Location> currentTeleports = new ConcurrentHashMap<>();

    public Location getLastPosition(OnlineUser user) {
        return this.lastPositions.get(user.getUuid());
    }

    public void setLastPosition(OnlineUser user, Location position) {
        this.lastPositions.put(user.getUuid(), position);
    }

    public Optional<Location> getCurrentTeleport(OnlineUser user) {
        return Optional.ofNullable(this.currentTeleports.get(user.getUuid()));
    }

    public void setCurrentTeleport(OnlineUser user, Location target) {
        this.currentTeleports.put(user.getUuid(), target);
    }

    public void clearCurrentTeleport(OnlineUser user) {
        this.currentTeleports.remove(user.getUuid());
    }
}
