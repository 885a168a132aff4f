// Stand-in for GriefPrevention's data store: the claims of all worlds.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataStore {

    final List<Claim> claims = new CopyOnWriteArrayList<>();

    public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim) {
        return this.claims.stream().filter(claim -> claim.contains(location, ignoreHeight, false)).findFirst().orElse(null);
    }
}
