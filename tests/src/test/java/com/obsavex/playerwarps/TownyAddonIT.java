package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class TownyAddonIT {

    @Test
    void warpsOnlyInTheMayorsTownNoTeleportIntoEnemyTowns() throws Exception {
        StandInServer server = new StandInServer().add("stubs/towny/target/towny.jar", false)
                .add("044_towny/target/towny-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "towny:\n    enabled: false\n    only-land: false", "towny:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /town new Rome", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "tp Alex world 40 64 40", "Alex: /town new Carthage",
                "Steve: /nation new Latium", "Alex: /nation new Africa", "Alex: /nation enemy Latium", "Alex: /pw beta", "wait 100", "Steve: /town delete", "wait 20");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a town."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this town."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You cannot teleport into an enemy town."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
