/*
 * Checks the HuskTowns add-on. One test requires a town of level 2, owned by the warp's setter,
 * and removes the town's warps on disband. The other unclaims one chunk of a town and keeps the
 * warp standing outside that chunk.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

class HuskTownsAddonIT {

    @Test
    void warpsOnlyInTheMayorsTownOfTheRequiredLevel() throws Exception {
        StandInServer server = new StandInServer().add("stubs/husktowns/target/husktowns.jar", false)
                .add("026_husktowns/target/husktowns-addon.jar", true).enable("husktowns");
        // required-level goes from 1 to 2 so that the too-low message shows up in this run.
        server.edit("expansions.yml", "required-level: 1", "required-level: 2");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /town create", "Steve: /town levelup", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /town disband", "wait 20", "console pw list");
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a town.",
                "[Steve] [PlayerWarps] Your town's level is too low to set warps.",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this town.",
                "There are no warps yet.");
    }

    @Test
    void unclaimingAChunkKeepsTheWarpsInTheOtherChunks() throws Exception {
        // The town is created at the spawn and the chunk claimed at 40 64 40 holds beta;
        // unclaiming that chunk removes beta, while the warp named Steve, outside it, stays
        // listed.
        String out = new StandInServer().add("stubs/husktowns/target/husktowns.jar", false)
                .add("026_husktowns/target/husktowns-addon.jar", true).enable("husktowns")
                .run("join Steve", "perm Steve pw.cooldown.set", "wait 20", "Steve: /town create", "tp Steve world 40 64 40", "Steve: /town claim",
                "Steve: /pw set beta", "wait 20", "Steve: /town unclaim", "wait 20", "console pw list");
        expect(out, "Warp beta has been set.", "Successfully removed a warp named beta", "Warps (page 1/1): Steve");
    }
}
