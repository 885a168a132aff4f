/*
 * Adds a residence plug-in jar and the PlayerWarps residence expansion, then checks that warps are
 * set only inside the setter's own residence. It also checks that creating and removing the
 * residence adds and removes the warp named after its owner, along with beta, and that turning the
 * residence's tp flag off refuses Steve's set of delta.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResidenceAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersResidenceWithTeleportAllowed() throws Exception {
        String out = new StandInServer().add("stubs/residence/target/residence.jar", false)
                .add("037_residence/target/residence-addon.jar", true).enable("residence")
                .run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /res create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "Steve: /res set tp false", "Steve: /pw set delta", "wait 20", "Steve: /res remove", "wait 20");
        // alpha comes before /res create, so it is refused, and Alex at 1 64 1 is told he does not
        // own the land there.
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a land.",
                "[console] [PlayerWarps] Successfully created a warp named Steve",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this land.",
                "[Steve] [PlayerWarps] You may not teleport into that residence.");
        // The two removals come in either order.
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve")
                && out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
