package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class TownyAddonIT {

    @Test
    void warpsOnlyInTheMayorsTownNoTeleportIntoEnemyTowns() throws Exception {
        // enable("towny") first runs an empty server so expansions.yml exists, then switches the
        // expansion and its only-land on before the scripted run.
        String out = new StandInServer().add("stubs/towny/target/towny.jar", false)
                .add("044_towny/target/towny-addon.jar", true).enable("towny")
                .run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /town new Rome", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "tp Alex world 40 64 40", "Alex: /town new Carthage",
                "Steve: /nation new Latium", "Alex: /nation new Africa", "Alex: /nation enemy Latium", "Alex: /pw beta", "wait 100", "Steve: /town delete", "wait 20");
        // The last line expects deleting Steve's town to remove beta, the warp set inside it.
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a town.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this town.",
                "[Alex] [PlayerWarps] You cannot teleport into an enemy town.",
                "[console] [PlayerWarps] Successfully removed a warp named beta");
    }
}
