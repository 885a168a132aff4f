package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WarpSignIT {

    @Test
    void signsMakeAndUseWarpsSurviveBlastsAndPhysicsAndFollowTheirWarp() throws Exception {
        // Sign text is four lines split by |. The owner's sign at 10 64 10 makes warp shop, and
        // clicking the teleport sign at 20 64 20 is expected to land the player at 10.5 64 10.5.
        String out = new StandInServer().run("join Steve", "join Alex", "perm Steve pw.set.sign", "perm Steve pw.cooldown.set",
                "perm Alex pw.warp.sign", "sign Steve 10 64 10 [pwarp]|shop||", "wait 5",
                "sign Alex 20 64 20 [warp]|shop||", "wait 5", "break Alex 10 64 10",
                // the block under the teleport sign goes: the sign drops and is put back
                "break Alex 20 63 20", "wait 5", "interact Alex 20 64 20", "wait 80",
                "tp Alex world_nether 0 64 0", "sign Alex 1 64 0 [warp]|shop||", "wait 5",
                "block world_nether 0 64 1 RED_BED", "interact Alex 0 64 1", "interact Alex 1 64 0 right sneak",
                "close Alex", "tp Alex world 0 64 0",
                "Steve: /pw rename shop market", "wait 5", "interact Alex 10 64 10", "close Alex",
                "Steve: /pw remove market", "Steve: /pw remove market", "wait 5",
                // a new warp of the old name: the rewritten sign is no longer its sign
                "Steve: /pw set market", "wait 5", "interact Alex 10 64 10",
                "sign Steve 30 64 30 [pwarp]|farm||", "wait 5", "break Steve 30 64 30", "wait 5");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp shop has been set."), out);
        assertTrue(out.contains("[Alex] [PlayerWarps] You do not own that warp."), out);
        assertTrue(out.contains("[Alex] at world 10.5 64 10.5"), out);
        assertTrue(out.contains("[Alex] opens \"shop\""), out);
        assertTrue(out.contains("[Alex] opens \"market\""), out);
        // Only output after the new market warp is set is searched, so clicking the old rewritten
        // sign must not open the new warp.
        assertFalse(out.substring(out.indexOf("Warp market has been set.")).contains("opens \"market\""), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp farm has been removed."), out);
    }

    @Test
    void aLayoutLineWithTextBesidesThePlaceholderStillMakesTheWarp() throws Exception {
        StandInServer server = new StandInServer();
        // Runs once with no steps so config.yml exists to edit. With "Warp %warp%" as the name
        // line, the sign text becomes part of the warp name, hence "Warp Warp shop".
        server.run();
        server.edit("config.yml", "lines: [\"[pwarp]\", \"%warp%\"]", "lines: [\"[pwarp]\", \"Warp %warp%\"]");
        String out = server.run("join Steve", "perm Steve pw.set.sign", "sign Steve 10 64 10 [pwarp]|shop||", "wait 5");
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp Warp shop has been set."), out);
    }
}
