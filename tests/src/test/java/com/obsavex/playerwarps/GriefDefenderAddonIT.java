package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class GriefDefenderAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersClaimAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/griefdefender/target/griefdefender.jar", false)
                .add("022_griefdefender/target/griefdefender-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "griefdefender:\n    enabled: false\n    only-land: false", "griefdefender:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /gd claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /gd abandon", "wait 20", "console pw list");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a claim."), out);
        assertTrue(out.contains("Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this claim."), out);
        assertTrue(out.contains("There are no warps yet."), out);
    }
}
