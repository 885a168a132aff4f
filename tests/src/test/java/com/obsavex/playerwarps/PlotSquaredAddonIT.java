package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PlotSquaredAddonIT {

    @Test
    void warpsOnlyInsideTheOwnersPlotAndGoWithIt() throws Exception {
        StandInServer server = new StandInServer().add("stubs/plotsquared/target/plotsquared.jar", false)
                .add("035_plotsquared/target/plotsquared-addon.jar", true);
        server.run();
        server.edit("expansions.yml", "plotsquared:\n    enabled: false\n    only-land: false", "plotsquared:\n    enabled: true\n    only-land: true");
        String out = server.run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /plot claim", "Steve: /pw set beta",
                "join Alex", "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", "Steve: /plot delete", "wait 20");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set inside a plot."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully created a warp named Steve"), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own this plot."), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve"), out);
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }
}
