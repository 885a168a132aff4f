package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class SuperiorSkyBlockAddonIT {

    @Test
    void warpsOnTheOwnersIslandAndNoTeleportIntoLockedOrBanningIslands() throws Exception {
        StandInServer server = new StandInServer().add("stubs/superiorskyblock/target/superiorskyblock.jar", false)
                .add("042_superiorskyblock/target/superiorskyblock-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "superiorskyblock:\n    enabled: false\n    only-land: false", "superiorskyblock:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /is create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "tp Alex world 40 64 40", "Steve: /is lock", "Alex: /pw Steve", "wait 100",
                "Steve: /is unlock", "Steve: /is ban Alex", "Alex: /pw Steve", "wait 100", "Steve: /is disband", "wait 20");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set on an island."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this island."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] That island is locked."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You are banned from that island."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve"), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
