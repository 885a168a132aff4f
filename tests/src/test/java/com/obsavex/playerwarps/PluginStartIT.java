/*
 * Checks that the plug-in enables and writes its config, language, menu and database files, and
 * that a warp and the record of who has joined outlast a restart. Each run is a new server process
 * on the same folder.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static com.obsavex.playerwarps.StandInServer.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginStartIT {

    @Test
    void serverEnablesThePluginWritesItsFilesAndKeepsAWarpOverARestart() throws Exception {
        StandInServer server = new StandInServer();
        expect(server.run("join Steve", "Steve: /pw set home"), "Enabling PlayerWarps", "[Steve] [PlayerWarps] Warp home has been set.");
        for (String file : new String[]{"config.yml", "commands.yml", "category.yml", "expansions.yml", "lang/en.yml", "menus/pwarp.yml", "data/database.db"})
            assertTrue(Files.exists(server.folder.resolve("plugins/PlayerWarps/" + file)), file);
        // Moving Steve to 40 64 40 first means his arrival back at 0.5 64 0.5, where home was set,
        // shows that the stored warp was used.
        expect(server.run("join Steve", "tp Steve world 40 64 40", "Steve: /pw home", "wait 80"), "[Steve] at world 0.5 64 0.5");
    }

    @Test
    void theServerKnowsWhoHasPlayedAfterARestart() throws Exception {
        StandInServer server = new StandInServer();
        server.run("join Steve", "Steve: /pw set home");
        // Steve is offline in this run, yet removeall still finds him, while Nobody has never
        // joined.
        expect(server.run("join Alex", "Alex: /pw list Steve", "console pw removeall Nobody", "console pw removeall Steve", "wait 5", "console pw list"),
                "[Alex] [PlayerWarps] Warps (page 1/1): home", "[console] [PlayerWarps] That player has never joined.",
                "[console] [PlayerWarps] All warps of Steve have been removed.", "[console] [PlayerWarps] There are no warps yet.");
    }
}
