// Stand-in for Landlord's region manager: the land of each claimed chunk.
package biz.princeps.landlord.api;

import org.bukkit.Chunk;
import org.bukkit.Location;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IWorldGuardManager {

    public final Map<Chunk, IOwnedLand> lands = new ConcurrentHashMap<>();

    public IOwnedLand getRegion(Location location) {
        return this.lands.get(location.getChunk());
    }
}
