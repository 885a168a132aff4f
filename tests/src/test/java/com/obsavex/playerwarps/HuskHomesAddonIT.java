package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class HuskHomesAddonIT {

    @Test
    void backReturnsToWhereTheWarpTeleportStarted() throws Exception {
        StandInServer server = new StandInServer().add("stubs/huskhomes/target/huskhomes.jar", false)
                .add("025_huskhomes/target/huskhomes-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "huskhomes:\n    enabled: false", "huskhomes:\n    enabled: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set home", "tp Steve world 40 64 40", "Steve: /pw home", "wait 80",
                "Steve: /back", "wait 80");
        assertTrue(out.contains("[Steve] Teleporting back in 3 seconds...\n[Steve] at world 40 64 40"), out);
    }
}
