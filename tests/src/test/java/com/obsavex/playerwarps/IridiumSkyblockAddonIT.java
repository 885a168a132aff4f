package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class IridiumSkyblockAddonIT {

    @Test
    void warpsOnlyOnTheOwnersIslandAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/iridiumskyblock/target/iridiumskyblock.jar", false)
                .add("027_iridiumskyblock/target/iridiumskyblock-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "iridiumskyblock:\n    enabled: false\n    only-land: false", "iridiumskyblock:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /is create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /is delete", "wait 20", "console pw list");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set on an island."), out);
        assertTrue(out.contains("Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this island."), out);
        assertTrue(out.contains("There are no warps yet."), out);
    }
}
