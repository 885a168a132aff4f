// Stand-in for IridiumSkyblock's API: the islands and the players' records, in the server's first world.
package com.iridium.iridiumskyblock.api;

import com.iridium.iridiumskyblock.database.Island;
import com.iridium.iridiumskyblock.database.User;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IridiumSkyblockAPI {

    private static final IridiumSkyblockAPI instance = new IridiumSkyblockAPI();
    public final List<Island> islands = new CopyOnWriteArrayList<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    public static IridiumSkyblockAPI getInstance() {
        return instance;
    }

    public User getUser(Player player) {
        return this.users.computeIfAbsent(player.getUniqueId(), User::new);
    }

    public Optional<Island> getIslandViaLocation(Location location) {
        return this.islands.stream().filter(island -> island.isInIsland(location)).findFirst();
    }

    public World getWorld() {
        return Bukkit.getWorlds().get(0);
    }
}
