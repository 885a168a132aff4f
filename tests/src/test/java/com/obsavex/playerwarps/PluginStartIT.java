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
        expect(server.run("join Steve", "tp Steve world 40 64 40", "Steve: /pw home", "wait 80"), "[Steve] at world 0.5 64 0.5");
    }
}
