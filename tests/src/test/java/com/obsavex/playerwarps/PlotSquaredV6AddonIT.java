/*
 * Adds a plot plug-in jar and the PlayerWarps plot expansion with only-land and plot-members on.
 * It then checks who may set warps where, that claiming a plot makes the console create a warp
 * named after its owner, and which warps deleting the plot removes.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The PlotSquared 6 stand-in, installed in place of the PlotSquared 4 one (both are the plug-in PlotSquared). */
class PlotSquaredV6AddonIT {

    @Test
    void warpsOfOwnerAndMembersInThePlotOwnersGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/plotsquared6/target/alt/plotsquared6.jar", false)
                .add("035_plotsquared/target/plotsquared-addon.jar", true).enable("plotsquared");
        // With plot-members on, Alex, once added to Steve's plot, may set gamma there, while Bob,
        // who was not added, is refused.
        server.edit("expansions.yml", "only-land: true\n    plot-members: false", "only-land: true\n    plot-members: true");
        String out = server.run("join Steve", "join Alex", "join Bob", "wait 20", "Steve: /pw set alpha", "Steve: /plot claim", "Steve: /pw set beta",
                "Steve: /plot add Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "tp Bob world 2 64 2", "Bob: /pw set delta",
                "Bob: /pw Steve", "wait 100", "Steve: /plot delete", "wait 20", "console pw list");
        // alpha comes before the claim and is refused, Bob reaches the warp named Steve at 8 64 8,
        // and after the delete gamma is the warp listed.
        expect(out, "[Steve] [PlayerWarps] Warps can only be set inside a plot.", "[console] [PlayerWarps] Successfully created a warp named Steve",
                "[Steve] [PlayerWarps] Warp beta has been set.", "[Alex] [PlayerWarps] Warp gamma has been set.",
                "[Bob] [PlayerWarps] You do not own this plot.", "[Bob] at world 8 64 8", "Warps (page 1/1): gamma");
        // The two removals come in either order.
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve")
                && out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
