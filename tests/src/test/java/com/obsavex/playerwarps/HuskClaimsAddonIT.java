/*
 * Checks the HuskClaims add-on with trusted-members on: outside a claim Steve is refused, Alex may
 * set a warp in Steve's claim once trusted while untrusted Bob may not, and unclaiming removes the
 * claim's warps until none are listed.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class HuskClaimsAddonIT {

    @Test
    void trustedWarpsGoWithTheClaim() throws Exception {
        StandInServer server = new StandInServer().add("stubs/huskclaims/target/huskclaims.jar", false)
                .add("024_huskclaims/target/huskclaims-addon.jar", true).enable("huskclaims");
        server.edit("expansions.yml", "only-land: true\n    trusted-members: false", "only-land: true\n    trusted-members: true");
        // Bob is never trusted, so his delta must be refused.
        String out = server.run("join Steve", "join Alex", "join Bob", "wait 20", "tp Steve world 40 64 40", "Steve: /pw set alpha", "Steve: /hc claim",
                "Steve: /hc trust Alex", "tp Alex world 41 64 41", "Alex: /pw set gamma", "tp Bob world 42 64 42", "Bob: /pw set delta",
                "wait 20", "Steve: /hc unclaim", "wait 20", "console pw list");
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a town.",
                "[Alex] [PlayerWarps] Warp gamma has been set.",
                "[Bob] [PlayerWarps] You do not own this town.",
                "Successfully removed a warp named gamma", "There are no warps yet.");
        // The two warps of the claim go in either order.
        expect(out, "Successfully removed a warp named Steve", "There are no warps yet.");
    }
}
