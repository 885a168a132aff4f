package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginStartIT {

    @Test
    void serverEnablesThePluginAndWritesItsFiles() throws Exception {
        StandInServer server = new StandInServer();
        String out = server.run("join Steve");
        assertFalse(out.contains("Exception"), out);
        assertTrue(out.contains("Enabling PlayerWarps"), out);
        for (String file : new String[]{"config.yml", "commands.yml", "category.yml", "expansions.yml", "lang/en.yml", "menus/pwarp.yml", "data/database.db"})
            assertTrue(Files.exists(server.folder.resolve("plugins/PlayerWarps/" + file)), file);
    }

    @Test
    void aWarpSetBeforeAStopIsThereAfterTheNextStart() throws Exception {
        StandInServer server = new StandInServer();
        String first = server.run("join Steve", "Steve: /pw about", "Steve: /pw set home");
        assertTrue(first.contains("[Steve] [PlayerWarps] The version of this plugin is: v6.30.0"), first);
        assertTrue(first.contains("Warp home has been set."), first);
        String second = server.run("join Steve", "tp Steve world 40 64 40", "Steve: /pw home", "wait 80");
        assertTrue(second.contains("[Steve] at world 0.5 64 0.5"), second);
    }
}
