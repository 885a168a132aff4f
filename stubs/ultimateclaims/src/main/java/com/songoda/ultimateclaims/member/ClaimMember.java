// Stand-in for an UltimateClaims claim member.
package com.songoda.ultimateclaims.member;

import java.util.UUID;

public class ClaimMember {

    private final UUID uuid;

    public ClaimMember(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return this.uuid;
    }
}
