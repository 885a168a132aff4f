// Stand-in for GriefDefender's event: a claim is changed.
package com.griefdefender.api.event;

import com.griefdefender.api.claim.Claim;

public class ChangeClaimEvent {

    private final Claim claim;

    public ChangeClaimEvent(Claim claim) {
        this.claim = claim;
    }

    public Claim getClaim() {
        return this.claim;
    }
}
