package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class SaberFactionsAddonIT {

    @Test
    void warpsOnlyOnTheLeadersLandAndGoOnDisband() throws Exception {
        StandInServer server = new StandInServer().add("stubs/factionsuuid/target/factionsuuid.jar", false)
                .add("039_saberfactions/target/saberfactions-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "saberfactions:\n    enabled: false\n    only-land: false", "saberfactions:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /f claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /f disband", "wait 20");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a claim."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this claim."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
