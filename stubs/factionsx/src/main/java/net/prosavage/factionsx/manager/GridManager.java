// Stand-in for FactionsX's grid: the faction owning each chunk, the wilderness where none does.
package net.prosavage.factionsx.manager;

import net.prosavage.factionsx.core.Faction;
import net.prosavage.factionsx.persist.data.FLocation;
import org.bukkit.Chunk;

import java.util.HashMap;
import java.util.Map;

public class GridManager {

    public static final GridManager INSTANCE = new GridManager();
    private final Faction wilderness = new Faction(null);
    public final Map<FLocation, Faction> land = new HashMap<>();

    public void claim(Chunk chunk, Faction faction) {
        this.land.put(new FLocation(chunk.getX(), chunk.getZ(), chunk.getWorld().getName()), faction);
    }

    public Faction getFactionAt(Chunk chunk) {
        return this.getFactionAt(new FLocation(chunk.getX(), chunk.getZ(), chunk.getWorld().getName()));
    }

    public Faction getFactionAt(FLocation chunk) {
        return this.land.getOrDefault(chunk, this.wilderness);
    }
}
