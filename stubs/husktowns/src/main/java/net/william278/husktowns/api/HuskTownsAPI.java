// Stand-in for HuskTowns' API: the town claim of each claimed chunk.
package net.william278.husktowns.api;

import net.william278.husktowns.claim.TownClaim;
import org.bukkit.Chunk;
import org.bukkit.Location;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class HuskTownsAPI {

    private static final HuskTownsAPI instance = new HuskTownsAPI();
    public final Map<Chunk, TownClaim> claims = new ConcurrentHashMap<>();

    public static HuskTownsAPI getInstance() {
        return instance;
    }

    public Optional<TownClaim> getClaimAt(Location location) {
        return Optional.ofNullable(this.claims.get(location.getChunk()));
    }
}
