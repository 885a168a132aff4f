// Stand-in for GriefDefender's event: a claim is made.
package com.griefdefender.api.event;

import com.griefdefender.api.claim.Claim;

public class CreateClaimEvent {

    private final Claim claim;

    public CreateClaimEvent(Claim claim) {
        this.claim = claim;
    }

    public Claim getClaim() {
        return this.claim;
    }
}
