/*
 * Adds an island plug-in jar and the PlayerWarps island expansion and checks that warps are set
 * only on an island and only by the player who created it. alpha, set before /island create, is
 * refused, and so is Alex's gamma while he is visiting.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class SimpleSkyBlockAddonIT {

    @Test
    void warpsOnlyOnTheVisitedIslandOfItsLeader() throws Exception {
        String out = new StandInServer().add("stubs/simpleskyblock/target/simpleskyblock.jar", false)
                .add("041_simpleskyblock/target/simpleskyblock-addon.jar", true).enable("simpleskyblock")
                .run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /island create", "Steve: /pw set beta",
                "join Alex", "Alex: /island visit Steve", "Alex: /pw set gamma");
        expect(out, "[Steve] [PlayerWarps] Warps can only be set on an island.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this island.");
    }
}
