package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FactionsUUIDAddonIT {

    @Test
    void warpsOnlyInLandThePlayerOwnsRemovedOnDisband() throws Exception {
        StandInServer server = new StandInServer().add("stubs/factionsuuid/target/factionsuuid.jar", false)
                .add("018_factionsuuid/target/factionsuuid-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "factionsuuid:\n    enabled: false\n    only-land: false", "factionsuuid:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /f claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /f disband");
        for (String line : new String[]{
                "[Steve] [PlayerWarps] Warps can only be set inside a claim.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this claim.",
                "Successfully removed a warp named beta"})
            assertTrue(out.contains(line), out);
    }
}
