/*
 * Checks the Lands add-on with force on: a warp needs land, creating land Home also makes a warp
 * named Home, only the owner sets warps there, and deleting the land removes its warps.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class LandsAddonIT {

    @Test
    void warpsOnlyOnTheOwnersLandAndForcedEntryEndsOnLeaving() throws Exception {
        StandInServer server = new StandInServer().add("stubs/lands/target/lands.jar", false)
                .add("031_lands/target/lands-addon.jar", true).enable("lands");
        // With force true Bob reaches beta through the warp; after he leaves to 100 64 100 and
        // walks back in, he is turned away.
        server.edit("expansions.yml", "force: false", "force: true");
        String out = server.run("join Steve", "join Alex", "join Bob", "wait 20", "tp Steve world 40 64 40", "Steve: /pw set alpha", "Steve: /lands create Home",
                "Steve: /pw set beta", "Steve: /lands trust Alex", "tp Alex world 41 64 41", "Alex: /pw set gamma", "Bob: /pw beta", "wait 80",
                "tp Bob world 100 64 100", "tp Bob world 41 64 41", "Steve: /lands delete", "wait 20", "console pw list");
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a land.",
                "Successfully created a warp named Home",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this land.",
                "[Bob] at world 40 64 40",
                "[Bob] You may not enter Home.",
                "There are no warps yet.");
    }
}
