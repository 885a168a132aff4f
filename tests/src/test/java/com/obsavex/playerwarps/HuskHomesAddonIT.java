/*
 * Checks that with the HuskHomes add-on, /back after a warp teleport returns to its starting
 * point: Steve sets home at the spawn, moves to 40 64 40, warps home, and /back must bring him
 * back to 40 64 40.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class HuskHomesAddonIT {

    @Test
    void backReturnsToWhereTheWarpTeleportStarted() throws Exception {
        String out = new StandInServer().add("stubs/huskhomes/target/huskhomes.jar", false)
                .add("025_huskhomes/target/huskhomes-addon.jar", true).enable("huskhomes")
                .run("join Steve", "wait 20", "Steve: /pw set home", "tp Steve world 40 64 40", "Steve: /pw home", "wait 80",
                "Steve: /back", "wait 80");
        expect(out, "[Steve] Teleporting back in 3 seconds...\n[Steve] at world 40 64 40");
    }
}
