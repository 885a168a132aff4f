/*
 * Checks the FactionsX add-on on the stub host: no warp outside a claim, the faction's creator may
 * set one in his own claim, another player standing there may not, and disbanding removes beta.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class FactionsXAddonIT {

    @Test
    void warpsOnlyInTheLeadersLandRemovedOnDisband() throws Exception {
        // Alex stands one block off beta's spot, inside Steve's claim.
        String out = new StandInServer().add("stubs/factionsx/target/factionsx.jar", false)
                .add("019_factionsx/target/factionsx-addon.jar", true).enable("factionsx")
                .run("join Steve", "wait 20", "Steve: /pw set alpha", "tp Steve world 40 64 40", "Steve: /f create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 41 64 41", "Alex: /pw set gamma", "wait 20", "Steve: /f disband");
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a claim.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this claim.",
                "Successfully removed a warp named beta");
    }
}
