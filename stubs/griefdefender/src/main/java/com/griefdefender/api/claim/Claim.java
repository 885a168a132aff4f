// Stand-in for GriefDefender's claim: a player's area between two corners, whole columns from x and z.
package com.griefdefender.api.claim;

import com.griefdefender.lib.flowpowered.math.vector.Vector3i;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Claim {

    private final UUID id = UUID.randomUUID();
    private final UUID owner;
    private final UUID world;
    private final Vector3i lesser;
    private final Vector3i greater;
    private final List<UUID> userTrusts = new ArrayList<>();

    public Claim(UUID owner, UUID world, Vector3i lesser, Vector3i greater) {
        this.owner = owner;
        this.world = world;
        this.lesser = lesser;
        this.greater = greater;
    }

    public UUID getUniqueId() {
        return this.id;
    }

    public UUID getOwnerUniqueId() {
        return this.owner;
    }

    public UUID getWorldUniqueId() {
        return this.world;
    }

    public List<UUID> getUserTrusts() {
        return this.userTrusts;
    }

    public Vector3i getLesserBoundaryCorner() {
        return this.lesser;
    }

    // The stand-in makes player claims only.
    public boolean isAdminClaim() {
        return false;
    }

    /**
     * excludeChildren is ignored because the stub has no child claims, whereas GriefDefender uses
     * it to skip subclaims.
     */
    public boolean contains(int x, int y, int z, boolean excludeChildren) {
        return x >= this.lesser.getX() && x <= this.greater.getX() && z >= this.lesser.getZ() && z <= this.greater.getZ();
    }
}
