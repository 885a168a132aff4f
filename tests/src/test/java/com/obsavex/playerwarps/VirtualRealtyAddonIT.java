package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class VirtualRealtyAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersPlot() throws Exception {
        StandInServer server = new StandInServer().add("stubs/virtualrealty/target/virtualrealty.jar", false)
                .add("047_virtualrealty/target/virtualrealty-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "virtualrealty:\n    enabled: false\n    only-land: false", "virtualrealty:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /vrplot create", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a plot."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this plot."), out);
    }
}
