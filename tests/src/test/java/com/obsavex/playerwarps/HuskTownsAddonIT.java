package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class HuskTownsAddonIT {

    @Test
    void warpsOnlyInTheMayorsTownOfTheRequiredLevel() throws Exception {
        StandInServer server = new StandInServer().add("stubs/husktowns/target/husktowns.jar", false)
                .add("026_husktowns/target/husktowns-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "husktowns:\n    enabled: false\n    only-land: false", "husktowns:\n    enabled: true\n    only-land: true");
        server.edit("expansions.yml", "required-level: 1", "required-level: 2");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /town create", "Steve: /town levelup", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /town disband", "wait 20", "console pw list");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a town."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Your town's level is too low to set warps."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this town."), out);
        assertTrue(out.contains("There are no warps yet."), out);
    }
}
