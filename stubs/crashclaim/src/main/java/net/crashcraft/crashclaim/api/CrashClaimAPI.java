// Stand-in for CrashClaim's API: the claims, found by place.
package net.crashcraft.crashclaim.api;

import net.crashcraft.crashclaim.claimobjects.Claim;
import org.bukkit.Chunk;
import org.bukkit.Location;

import java.util.HashMap;
import java.util.Map;

public class CrashClaimAPI {

    public final Map<Chunk, Claim> claims = new HashMap<>();

    public Claim getClaim(Location location) {
        return this.claims.get(location.getChunk());
    }
}
