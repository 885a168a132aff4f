// Stand-in for a uxmClaims claim: owner, members and spawn.
package com.uxplima.claim.domain.model;

import com.uxplima.claim.domain.model.vo.Location;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Claim {

    private final UUID ownerUid;
    private final Map<UUID, String> members = new HashMap<>();
    private final Location spawnLocation;

    public Claim(UUID ownerUid, Location spawnLocation) {
        this.ownerUid = ownerUid;
        this.spawnLocation = spawnLocation;
    }

    public UUID getOwnerUid() {
        return this.ownerUid;
    }

    public Map<UUID, String> getMembers() {
        return this.members;
    }

    public Location getSpawnLocation() {
        return this.spawnLocation;
    }
}
