/*
 * Checks the dynmap add-on's markers through MapAddonRun, which sets two warps with the add-on off
 * and then prints dynmap's markers three times as the warps change.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DynmapAddonIT {

    @Test
    void publicWarpsAreMarkedWhereTheyStand() throws Exception {
        StandInServer server = MapAddonRun.withTwoWarps("dynmap", "014_dynmap");
        String[] markers = MapAddonRun.markers(server, "dynmap");
        assertTrue(markers[0].contains("Player Warps 1: home in world at 0.5 64.0 0.5, icon star, popup: home home Owner: Steve")
                && markers[0].contains("Player Warps 2: spot in world at 40.0 64.0 40.0"), markers[0]);
        assertTrue(markers[1].contains("Player Warps 3: beta in world at 80.0 64.0 80.0") && !markers[1].contains("alpha"), markers[1]);
        // By the third printout home is whitelisted, beta locked and spot removed, so none of them
        // may still carry a Player Warps marker.
        assertFalse(markers[2].contains("Player Warps "), markers[2]);
    }
}
