package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CrashClaimsAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersClaim() throws Exception {
        StandInServer server = new StandInServer().add("stubs/crashclaim/target/crashclaim.jar", false)
                .add("011_crashclaims/target/crashclaims-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "crashclaims:\n    enabled: false\n    only-land: false", "crashclaims:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /claim create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma");
        for (String line : new String[]{
                "[Steve] [PlayerWarps] Warps can only be set inside a claim.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this claim."})
            assertTrue(out.contains(line), out);
    }
}
