/*
 * Checks the Landlord add-on: a warp needs land owned by the setter, claiming creates a warp named
 * Steve, another player on that land is refused, and unclaiming removes the land's warps so none
 * are listed.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class LandLordAddonIT {

    @Test
    void warpsOnlyOnTheOwnersLandAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/landlord/target/landlord.jar", false)
                .add("030_landlord/target/landlord-addon.jar", true).enable("landlord");
        // Only the Lands add-on's keys say no, so a create or delete here comes from Landlord's own.
        server.edit("expansions.yml", "create: true\n    delete: true\n    warp-name-creation: \"%land%\"", "create: false\n    delete: false\n    warp-name-creation: \"%land%\"");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /ll claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /ll unclaim", "wait 20", "console pw list");
        // Alex is not trusted, so gamma, one block from the spawn, falls on Steve's land and is
        // refused.
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a land.",
                "Successfully created a warp named Steve",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this land.",
                "There are no warps yet.");
    }
}
