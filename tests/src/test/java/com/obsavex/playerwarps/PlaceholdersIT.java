/*
 * Checks that the plug-in's %pw_...% placeholders are filled in a configured [message] command and
 * in a menu title once one warp is set.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PlaceholdersIT {

    @Test
    void pwPlaceholdersResolveInMessagesAndMenus() throws Exception {
        StandInServer server = new StandInServer();
        // A run with no lines only makes the server write its files, so the edits below have text
        // to replace.
        server.run();
        server.edit("config.yml", "blacklisted-names: []\n    commands: []",
                "blacklisted-names: []\n    commands: [\"[message] %warp% makes %pw_server_warps% of %pw_player_maxwarps%\"]");
        server.edit("menus/pwarp.yml", "Warps: [category]", "Warps: %pw_player_warps% [category]");
        String out = server.run("join Steve", "Steve: /pw set home", "wait 30", "Steve: /pw", "click Steve 10");
        assertTrue(out.contains("[Steve] home makes 1 of 3"), out);
        assertTrue(out.contains("[Steve] opens \"Warps: 1 all"), out);
    }
}
