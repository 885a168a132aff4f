package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class XClaimAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersClaim() throws Exception {
        StandInServer server = new StandInServer().add("stubs/xclaim/target/xclaim.jar", false)
                .add("049_xclaim/target/xclaim-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "xclaim:\n    enabled: false\n    only-land: false", "xclaim:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /xclaim claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a claim."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this claim."), out);
    }
}
