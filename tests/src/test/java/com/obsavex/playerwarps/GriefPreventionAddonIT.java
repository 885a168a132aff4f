package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class GriefPreventionAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersClaimAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/griefprevention/target/griefprevention.jar", false)
                .add("023_griefprevention/target/griefprevention-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "griefprevention:\n    enabled: false", "griefprevention:\n    enabled: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /gp claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /gp abandon", "wait 20", "console pw list");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a claim."), out);
        assertTrue(out.contains("Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this claim."), out);
        assertTrue(out.contains("There are no warps yet."), out);
    }
}
