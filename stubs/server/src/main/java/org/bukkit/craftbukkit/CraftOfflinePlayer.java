// Stand-in for the Bukkit server (not served): what the server keeps about a player, online or not.
package org.bukkit.craftbukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {

    private final CraftServer server;
    private final UUID uuid;
    volatile String name;
    volatile boolean op;
    volatile long firstPlayed;
    volatile long lastPlayed;
    /** Permissions given with the console's perm line. */
    final Map<String, Boolean> permissions = new LinkedHashMap<>();
    final CraftInventoryPlayer inventory = new CraftInventoryPlayer();
    final CraftPersistentDataContainer persistentData = new CraftPersistentDataContainer();
    volatile Location location;

    CraftOfflinePlayer(CraftServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean hasPlayedBefore() {
        // Decided here by a nonzero first-played time, while CraftBukkit checks whether saved
        // player data exists.
        return firstPlayed > 0;
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public long getLastPlayed() {
        return lastPlayed;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

    @Override
    public String toString() {
        return "CraftOfflinePlayer[UUID=" + uuid + ",name=" + name + "]";
    }
}
