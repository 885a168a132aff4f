// Stand-in for Landlord's region manager: the land of each claimed chunk.
package biz.princeps.landlord.api;

import org.bukkit.Location;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IWorldGuardManager {

    public final Map<String, IOwnedLand> lands = new ConcurrentHashMap<>();

    public static String key(Location location) {
        return location.getWorld().getName() + ":" + (location.getBlockX() >> 4) + ":" + (location.getBlockZ() >> 4);
    }

    public IOwnedLand getRegion(Location location) {
        return this.lands.get(key(location));
    }
}
