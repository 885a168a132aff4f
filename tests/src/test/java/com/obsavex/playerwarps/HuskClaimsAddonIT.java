package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class HuskClaimsAddonIT {

    @Test
    void trustedWarpsGoWithTheClaim() throws Exception {
        StandInServer server = new StandInServer().add("stubs/huskclaims/target/huskclaims.jar", false)
                .add("024_huskclaims/target/huskclaims-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "huskclaims:\n    enabled: false\n    only-land: false\n    trusted-members: false", "huskclaims:\n    enabled: true\n    only-land: true\n    trusted-members: true");
        String out = server.run("join Steve", "join Alex", "join Bob", "wait 20", "tp Steve world 40 64 40", "Steve: /pw set alpha", "Steve: /hc claim",
                "Steve: /hc trust Alex", "tp Alex world 41 64 41", "Alex: /pw set gamma", "tp Bob world 42 64 42", "Bob: /pw set delta",
                "wait 20", "Steve: /hc unclaim", "wait 20", "console pw list");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a town."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] Warp gamma has been set."), out);
        assertTrue(out.contains("[Bob] [PlayerWarps] You do not own this town."), out);
        assertTrue(out.contains("Successfully removed a warp named gamma"), out);
        assertTrue(out.contains("Warps (page 1/1): Steve"), out);
    }
}
