// Stand-in for HuskClaims' API: the claim of each claimed chunk.
package net.william278.huskclaims.api;

import net.william278.huskclaims.claim.Claim;
import org.bukkit.Chunk;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class HuskClaimsAPI {

    private static final HuskClaimsAPI instance = new HuskClaimsAPI();
    public final Map<Chunk, Claim> claims = new ConcurrentHashMap<>();

    public static HuskClaimsAPI getInstance() {
        return instance;
    }

    public Optional<Claim> getClaimAt(Chunk chunk) {
        // Whole chunks only here, unlike HuskClaims' freely sized claims.
        return Optional.ofNullable(this.claims.get(chunk));
    }
}
