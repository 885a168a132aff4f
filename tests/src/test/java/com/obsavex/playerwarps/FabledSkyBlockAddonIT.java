package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FabledSkyBlockAddonIT {

    @Test
    void warpsOnlyOnTheOwnersIslandMadeAndRemovedWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/fabledskyblock/target/fabledskyblock.jar", false)
                .add("016_fabledskyblock/target/fabledskyblock-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "fabledskyblock:\n    enabled: false\n    only-land: false", "fabledskyblock:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /skyblock create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /skyblock delete");
        for (String line : new String[]{
                "[Steve] [PlayerWarps] Warps can only be set on an island.",
                "Successfully created a warp named Steve",
                "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this island.",
                "Successfully removed a warp named Steve",
                "Successfully removed a warp named beta"})
            assertTrue(out.contains(line), out);
    }
}
