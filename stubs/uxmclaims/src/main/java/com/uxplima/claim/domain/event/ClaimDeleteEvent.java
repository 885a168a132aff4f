// Stand-in for uxmClaims' event (posted on its own bus): a claim is deleted.
package com.uxplima.claim.domain.event;

import com.uxplima.claim.domain.model.Claim;

public class ClaimDeleteEvent {

    private final Claim claim;

    public ClaimDeleteEvent(Claim claim) {
        this.claim = claim;
    }

    public Claim getClaim() {
        return this.claim;
    }
}
