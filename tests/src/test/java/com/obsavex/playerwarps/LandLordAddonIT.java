package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class LandLordAddonIT {

    @Test
    void warpsOnlyOnTheOwnersLandAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/landlord/target/landlord.jar", false)
                .add("030_landlord/target/landlord-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "landlord:\n    enabled: false\n    only-land: false", "landlord:\n    enabled: true\n    only-land: true");
        // Only the Lands add-on's keys say no, so a create or delete here comes from Landlord's own.
        server.edit("expansions.yml", "create: true\n    delete: true\n    warp-name-creation: \"%land%\"", "create: false\n    delete: false\n    warp-name-creation: \"%land%\"");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /ll claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /ll unclaim", "wait 20", "console pw list");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a land."), out);
        assertTrue(out.contains("Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this land."), out);
        assertTrue(out.contains("There are no warps yet."), out);
    }
}
