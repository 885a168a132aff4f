// Stand-in for GriefDefender's claim manager: the claims of one world.
package com.griefdefender.api.claim;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClaimManager {

    public final List<Claim> claims = new CopyOnWriteArrayList<>();

    public Claim getClaimAt(int x, int y, int z) {
        return this.claims.stream().filter(claim -> claim.contains(x, y, z, false)).findFirst().orElse(null);
    }
}
