package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class SimpleSkyBlockAddonIT {

    @Test
    void warpsOnlyOnTheVisitedIslandOfItsLeader() throws Exception {
        StandInServer server = new StandInServer().add("stubs/simpleskyblock/target/simpleskyblock.jar", false)
                .add("041_simpleskyblock/target/simpleskyblock-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "simpleskyblock:\n    enabled: false\n    only-land: false", "simpleskyblock:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /island create", "Steve: /pw set beta",
                "join Alex", "Alex: /island visit Steve", "Alex: /pw set gamma");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set on an island."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this island."), out);
    }
}
