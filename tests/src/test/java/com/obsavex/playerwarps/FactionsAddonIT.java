package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FactionsAddonIT {

    @Test
    void warpsOnlyInTheLeadersLandRemovedOnDisband() throws Exception {
        StandInServer server = new StandInServer().add("stubs/factions/target/factions.jar", false)
                .add("017_factions/target/factions-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "factions:\n    enabled: false\n    only-land: false", "factions:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /f create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /f disband");
        for (String line : new String[]{
                "[Steve] [PlayerWarps] Warps can only be set inside a claim.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this claim.",
                "Successfully removed a warp named beta"})
            assertTrue(out.contains(line), out);
    }
}
