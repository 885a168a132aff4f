/*
 * Checks two start-up tasks on the SQLite file: converting a warp table that has no ids, and
 * backing the file up. Each check starts the server again with run, then inspects the output or
 * the backups folder.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The SQLite file's upkeep at start: the old-format upgrade and the backups. */
class DatabaseFilesIT {

    @Test
    void anOldFormatDatabaseIsUpgradedToIds() throws Exception {
        StandInServer server = new StandInServer();
        // The owner has played before, or the warp is not loaded.
        server.run("join Steve", "console pw dbexec DROP TABLE playerwarps_warps",
                "console pw dbexec CREATE TABLE playerwarps_warps(name LONGTEXT, uuid LONGTEXT, world LONGTEXT, x DOUBLE, y DOUBLE, z DOUBLE, pitch FLOAT, yaw FLOAT, date LONGTEXT, type LONGTEXT)",
                "console pw dbexec INSERT INTO playerwarps_warps VALUES('old', '5627dd98-e6be-3c21-b8a8-e92344183641', 'world', 30, 64, 30, 0, 0, '01/01/2020 10:00:00', 'NORMAL')");
        // run with no steps only starts the server, and the output must report the conversion.
        String upgrade = server.run();
        assertTrue(upgrade.contains("Conversion is now complete"), upgrade);
        // As the upgrade says, the server is restarted before the warps are used.
        String after = server.run("join Steve", "Steve: /pw old", "wait 80", "console pw dbexec SELECT id FROM playerwarps_warps WHERE name = 'old'");
        // The converted warp keeps its place, 30 64 30, and gets id 1.
        assertTrue(after.contains("[Steve] at world 30 64 30") && after.contains("Result 1: id=1"), after);
    }

    @Test
    void eachStartBacksUpTheDatabaseKeepingAtMostTheMaximum() throws Exception {
        StandInServer server = new StandInServer();
        String first = server.run("join Steve", "Steve: /pw set home");
        assertFalse(first.contains("Exception"), first);
        File backups = server.folder.resolve("plugins/PlayerWarps/data/backups").toFile();
        assertEquals(1, backups.list().length);
        server.edit("config.yml", "maximum: 5", "maximum: 1");
        // Backup names go down to the second. Without this pause the second start could reuse the
        // first name, and the count would prove nothing about pruning to a maximum of 1.
        Thread.sleep(1000);
        server.run();
        File[] files = backups.listFiles();
        assertEquals(1, files.length);
        // A name is a two-two-four digit date and a time with semicolons, ending in .db. The file
        // kept must not be empty.
        assertTrue(files[0].getName().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d;\\d\\d;\\d\\d\\.db") && files[0].length() > 0, files[0].getName());
    }
}
