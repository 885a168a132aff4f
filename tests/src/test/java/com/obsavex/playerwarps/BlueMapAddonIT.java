/*
 * Checks that the BlueMap add-on marks public warps on the world's map. MapAddonRun builds a
 * server with two warps and reads back its marker listings as strings.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    void lockingWarpOneLeavesTheMarkerOfWarpEleven() throws Exception {
        StandInServer server = MapAddonRun.withTwoWarps("bluemap", "007_bluemap");
        List<String> lines = new ArrayList<>(List.of("join Steve", "op Steve", "perm Steve pw.cooldown.set", "wait 20"));
        // Single digits are padded, so the names run w03 to w09, then w10 and w11.
        for (int i = 3; i <= 11; i++) lines.add("Steve: /pw set w" + (i < 10 ? "0" : "") + i);
        lines.addAll(List.of("Steve: /pw lock home", "console bluemap markers"));
        String out = server.run(lines.toArray(new String[0]));
        // Only the last listing, printed after the lock, is checked.
        String markers = out.substring(out.lastIndexOf("markers:"));
        // The quote before the id keeps "11-world:" from matching the check for 1-world. So the
        // locked home's marker must be gone while w11's stays.
        assertTrue(markers.contains("\" 11-world: w11") && !markers.contains("\" 1-world:"), out);
    }
}
