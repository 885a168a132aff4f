// Stand-in for GriefDefender's event: a claim is removed.
package com.griefdefender.api.event;

import com.griefdefender.api.claim.Claim;

public class RemoveClaimEvent {

    private final Claim claim;

    public RemoveClaimEvent(Claim claim) {
        this.claim = claim;
    }

    public Claim getClaim() {
        return this.claim;
    }
}
