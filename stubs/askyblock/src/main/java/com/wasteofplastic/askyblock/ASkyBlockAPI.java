// Stand-in for ASkyBlock's API: the islands, found by owner or by place.
package com.wasteofplastic.askyblock;

import org.bukkit.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ASkyBlockAPI {

    private static final ASkyBlockAPI instance = new ASkyBlockAPI();
    final List<Island> islands = new ArrayList<>();

    public static ASkyBlockAPI getInstance() {
        return instance;
    }

    public Island getIslandOwnedBy(UUID owner) {
        return this.islands.stream().filter(island -> island.getOwner().equals(owner)).findFirst().orElse(null);
    }

    public Island getIslandAt(Location location) {
        // Matches only the centre's chunk, while ASkyBlock matches any place inside the island's
        // area.
        return this.islands.stream().filter(island -> island.getCenter().getChunk().equals(location.getChunk())).findFirst().orElse(null);
    }
}
