package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ASkyBlockAddonIT {

    @Test
    void warpsOnlyOnTheOwnersIslandMadeAndRemovedWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/askyblock/target/askyblock.jar", false)
                .add("004_askyblock/target/askyblock-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "askyblock:\n    enabled: false\n    only-land: false", "askyblock:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /island create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /island delete");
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
