package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class KingdomsXAddonIT {

    @Test
    void warpsOnlyOnTheKingsLandAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/kingdomsx/target/kingdomsx.jar", false)
                .add("029_kingdomsx/target/kingdomsx-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "kingdomsx:\n    enabled: false\n    only-land: false", "kingdomsx:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /k claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /k unclaim", "wait 20", "console pw list");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a land."), out);
        assertTrue(out.contains("Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this land."), out);
        assertTrue(out.contains("There are no warps yet."), out);
    }
}
