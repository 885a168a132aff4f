package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BlueMapAddonIT {

    @Test
    void publicWarpsAreMarkedOnTheWorldsMap() throws Exception {
        StandInServer server = MapAddonRun.withTwoWarps("bluemap", "007_bluemap");
        String[] markers = MapAddonRun.markers(server, "bluemap");
        assertTrue(markers[0].contains("world \"Player Warps\" 1-world: home at 0.5 64.0 0.5")
                && markers[0].contains("2-world: spot at 40.0 64.0 40.0"), markers[0]);
        assertTrue(markers[1].contains("3-world: beta at 0.5 64.0 0.5") && !markers[1].contains("alpha"), markers[1]);
        assertFalse(markers[2].contains("-world:"), markers[2]);
    }
}
