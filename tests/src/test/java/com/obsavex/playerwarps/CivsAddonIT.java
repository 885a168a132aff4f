/*
 * Checks the Civs add-on: a warp may be set only inside a town its setter owns. Leaving or
 * destroying the town removes the warps inside it.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class CivsAddonIT {

    @Test
    void warpsOnlyInTheOwnersTownRemovedOnLeaveAndDestroy() throws Exception {
        // alpha is refused because no town exists yet. After leaving, Steve founds a second town
        // at 40 64 40, so delta shows removal on destroy as well as on leave.
        String out = new StandInServer().add("stubs/civs/target/civs.jar", false)
                .add("008_civsaddon/target/civs-addon.jar", true).enable("civs")
                .run("join Steve", "perm Steve pw.cooldown.set", "wait 20", "Steve: /pw set alpha", "Steve: /town create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /town leave",
                "tp Steve world 40 64 40", "Steve: /town create", "Steve: /pw set delta", "wait 20", "Steve: /town destroy");
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a town.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this town.",
                "Successfully removed a warp named beta",
                "Successfully removed a warp named delta");
    }
}
