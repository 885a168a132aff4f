/*
 * Adds an island plug-in jar and the PlayerWarps island expansion, then checks that only the
 * island's creator sets warps on it and that teleports into a locked island, or one that bans the
 * player, are refused. Disbanding the island removes the warp named after its owner together with
 * beta.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SuperiorSkyBlockAddonIT {

    @Test
    void warpsOnTheOwnersIslandAndNoTeleportIntoLockedOrBanningIslands() throws Exception {
        // Alex is moved to 40 64 40 before each /pw Steve, and the lock, then the unlock with a
        // ban, give the two refusals. Each wait 100 lets an attempt finish before the next step.
        String out = new StandInServer().add("stubs/superiorskyblock/target/superiorskyblock.jar", false)
                .add("042_superiorskyblock/target/superiorskyblock-addon.jar", true).enable("superiorskyblock")
                .run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /is create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "tp Alex world 40 64 40", "Steve: /is lock", "Alex: /pw Steve", "wait 100",
                "Steve: /is unlock", "Steve: /is ban Alex", "Alex: /pw Steve", "wait 100", "Steve: /is disband", "wait 20");
        expect(out, "[Steve] [PlayerWarps] Warps can only be set on an island.",
                "[console] [PlayerWarps] Successfully created a warp named Steve",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this island.",
                "[Alex] [PlayerWarps] That island is locked.",
                "[Alex] [PlayerWarps] You are banned from that island.");
        // The two removals come in either order.
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve")
                && out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
