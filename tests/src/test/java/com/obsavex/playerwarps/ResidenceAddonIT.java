package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ResidenceAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersResidenceWithTeleportAllowed() throws Exception {
        StandInServer server = new StandInServer().add("stubs/residence/target/residence.jar", false)
                .add("037_residence/target/residence-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "residence:\n    enabled: false\n    only-land: false", "residence:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /res create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "Steve: /res set tp false", "Steve: /pw set delta", "wait 20", "Steve: /res remove", "wait 20");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a land."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this land."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] You may not teleport into that residence."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve"), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
