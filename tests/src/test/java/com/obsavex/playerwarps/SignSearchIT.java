/*
 * Opens the warp list, presses its search button and types into a sign editor, then checks which
 * warps the results show and that the sign block placed for the editor is set back to air.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * A warp list's Search through the sign editor, with the ProtocolLib stand-in installed.
 */
class SignSearchIT {

    @Test
    void searchOpensTheSignEditorListsTheMatchingWarpsAndPutsTheBlockBack() throws Exception {
        // realTime gives each waited tick 50 ms. Slot 10 of the main menu opens the list and slot
        // 51 opens the search, and "fa" and then "zzz" are typed as searches.
        String out = new StandInServer().add("stubs/protocollib/target/protocollib.jar", false).realTime().run("join Steve",
                "perm Steve pw.cooldown.set", "Steve: /pw set farm", "tp Steve world 10 64 10", "Steve: /pw set shop", "Steve: /pw",
                "wait 2", "click Steve 10", "wait 2", "click Steve 51", "wait 2", "signedit Steve fa", "wait 2",
                "click Steve 51", "wait 2", "signedit Steve zzz", "wait 2");
        expect(out, "[Steve] block change at world 10 319 10: OAK_SIGN", "[Steve] opens sign editor at world 10 319 10",
                "[Steve] block change at world 10 319 10: AIR", "[Steve] opens sign editor", "[Steve] opens \"Warps: all (0/0)\" 54: 45=ARROW");
        // The text between the first and last sign-editor lines covers the "fa" search, which must
        // list farm but not shop.
        String found = out.substring(out.indexOf("opens sign editor"), out.lastIndexOf("opens sign editor"));
        expect(found, "[Steve] opens \"Warps: all (1/1)\" 54: 0=ENDER_PEARL \"farm\"");
        assertFalse(found.contains("\"shop\""), out);
    }
}
