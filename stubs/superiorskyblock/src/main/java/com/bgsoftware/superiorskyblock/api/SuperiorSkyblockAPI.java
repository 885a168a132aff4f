// Stand-in for SuperiorSkyblock2's API: the island of each chunk.
package com.bgsoftware.superiorskyblock.api;

import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import java.util.HashMap;
import java.util.Map;

public class SuperiorSkyblockAPI {

    public static final Map<Chunk, Island> ISLANDS = new HashMap<>();

    public static Island getIslandAt(Location location) {
        return ISLANDS.get(location.getChunk());
    }

    /**
     * A new object each call, unlike SuperiorSkyblock2's cached player, so compare players by
     * UUID.
     */
    public static SuperiorPlayer getPlayer(Player player) {
        return new SuperiorPlayer(player.getUniqueId());
    }
}
