// Stand-in for CrashClaim's API: the claims, found by place.
package net.crashcraft.crashclaim.api;

import net.crashcraft.crashclaim.claimobjects.Claim;
import org.bukkit.Location;

import java.util.HashMap;
import java.util.Map;

public class CrashClaimAPI {

    public final Map<String, Claim> claims = new HashMap<>();

    public static String key(Location location) {
        return location.getWorld().getName() + ":" + location.getChunk().getX() + ":" + location.getChunk().getZ();
    }

    public Claim getClaim(Location location) {
        return this.claims.get(key(location));
    }
}
