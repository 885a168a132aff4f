// Stand-in for Towny's API: looks towns up by place and by resident.
package com.palmergames.bukkit.towny;

import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import java.util.HashMap;
import java.util.Map;

public class TownyAPI {

    private static final TownyAPI INSTANCE = new TownyAPI();
    final Map<String, Town> towns = new HashMap<>();
    final Map<Chunk, TownBlock> townBlocks = new HashMap<>();
    final Map<String, Nation> nations = new HashMap<>();

    public static TownyAPI getInstance() {
        return INSTANCE;
    }

    public Town getTown(Location location) {
        TownBlock block = this.townBlocks.get(location.getChunk());
        return block == null ? null : block.town;
    }

    /** The town the player is a resident of. */
    public Town getTown(Player player) {
        return this.towns.values().stream().filter(town -> town.hasResident(player.getUniqueId())).findFirst().orElse(null);
    }
}
