package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class UltimateClaimsAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersClaimAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/ultimateclaims/target/ultimateclaims.jar", false)
                .add("045_ultimateclaims/target/ultimateclaims-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "ultimateclaims:\n    enabled: false\n    only-land: false", "ultimateclaims:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "tp Steve world 40 64 40", "Steve: /pw set alpha", "Steve: /c claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 41 64 41", "Alex: /pw set gamma", "wait 20", "Steve: /c dissolve", "wait 20");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a claim."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this claim."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve"), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
