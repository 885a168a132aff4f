// Stand-in for uxmClaims' event (posted on its own bus): a claim is created.
package com.uxplima.claim.domain.event;

import com.uxplima.claim.domain.model.Claim;

public class ClaimCreateEvent {

    private final Claim claim;

    public ClaimCreateEvent(Claim claim) {
        this.claim = claim;
    }

    public Claim getClaim() {
        return this.claim;
    }
}
