/*
 * Checks that the patches add-on strips placeholders from the name given to /pw set:
 * ab%player_name%cd is set as abcd.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PatchesAddonIT {

    @Test
    void placeholdersAreStrippedFromTheWarpCommand() throws Exception {
        String out = new StandInServer().add("032_patches/target/patches-addon.jar", true)
                .run("join Steve", "wait 20", "Steve: /pw set ab%player_name%cd");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp abcd has been set."), out);
    }
}
