// Stand-in for FabledSkyBlock's island manager: the islands, found by place or by owner.
package com.songoda.skyblock.api.island;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

import java.util.ArrayList;
import java.util.List;

public class IslandManager {

    public final List<Island> islands = new ArrayList<>();

    /**
     * Matches only the center's chunk; FabledSkyBlock matches the island's whole area.
     */
    public Island getIslandAtLocation(Location location) {
        return this.islands.stream().filter(island -> island.center.getChunk().equals(location.getChunk())).findFirst().orElse(null);
    }

    public Island getIsland(OfflinePlayer player) {
        return this.islands.stream().filter(island -> island.getOwnerUUID().equals(player.getUniqueId())).findFirst().orElse(null);
    }

    public void updateBorder(Island island) {
    }
}
