package com.obsavex.playerwarps;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** MySQL mode on the MariaDB that .ci/run starts (127.0.0.1:3307, user pw/pw); each test has its own database. */
class MySqlIT {

    @BeforeAll
    static void mariaDb() {
        // Opening and at once closing a socket only tells whether something listens on the port.
        boolean up;
        try (Socket socket = new Socket("127.0.0.1", 3307)) {
            up = true;
        } catch (IOException e) {
            up = false;
        }
        // Under CI the tests run whatever happens: .ci/run must have started MariaDB.
        assumeTrue(up || System.getenv("CI") != null, "MariaDB is not running on 127.0.0.1:3307 (start it as .ci/run does)");
    }

    /** A server whose config points at the database; mysql false leaves it on SQLite with those settings. */
    static StandInServer server(String name, String database, boolean mysql) throws Exception {
        StandInServer server = new StandInServer();
        server.run();
        // settings holds pairs, searched text then its replacement, so port: 3306 becomes port:
        // 3307. The JDBC option createDatabaseIfNotExist=true lets each test's fresh database be
        // created on first connection. refresh-time drops from 60 to 1 so each server sees the
        // other's changes within the tests' short waits.
        String[] settings = {"mysql:\n      enabled: false", "mysql:\n      enabled: " + mysql, "server-name: server", "server-name: " + name,
                "port: 3306", "port: 3307", "database: playerwarps", "database: " + database, "useSSL=false", "useSSL=false&createDatabaseIfNotExist=true",
                "username: root", "username: pw", "password: \"\"", "password: pw", "refresh-time: 60", "refresh-time: 1"};
        // The step of 2 walks the pairs, and the array's even length keeps settings[i + 1] in
        // range.
        for (int i = 0; i < settings.length; i += 2) server.edit("config.yml", settings[i], settings[i + 1]);
        return server;
    }

    @Test
    void twoServersSeeEachOthersNewChangedAndRemovedWarps() throws Exception {
        String database = "pw_sync_" + System.nanoTime();
        StandInServer a = server("a", database, true), b = server("b", database, true);
        a.run("join Bob", "Bob: /pw set old", "join Steve", "Steve: /pw set keep");
        // b is started as a running process, not a finished run, so it has loaded the warps before
        // a changes them; the loop below waits for its first list.
        Process running = b.start();
        running.getOutputStream().write("console pw list\n".getBytes());
        running.getOutputStream().flush();
        BufferedReader out = running.inputReader();
        for (String line = out.readLine(); !line.contains("Warps (page"); line = out.readLine()) ;
        a.run("join Steve", "Steve: /pw rename keep kept", "join Bob", "Bob: /pw remove old", "Bob: /pw remove old", "join Carl", "Carl: /pw set shop");
        // finish sends the remaining lines to the still-running b, whose refresh has to pick up
        // a's rename, removal and new warp.
        String later = StandInServer.finish(running, "wait 30", "console pw list");
        String list = later.substring(later.indexOf("Warps (page")).lines().findFirst().orElseThrow();
        // kept does not contain keep as a substring, so the keep check fails only if the old name
        // is still listed.
        assertTrue(list.contains("kept") && list.contains("shop") && !list.contains("keep") && !list.contains("old"), later);
    }

    @Test
    void aTeleportToAnotherServersWarpConnectsThereAndTheJoinFinishesIt() throws Exception {
        String database = "pw_tp_" + System.nanoTime();
        StandInServer a = server("a", database, true), b = server("b", database, true);
        b.run("join Alex", "tp Alex world 30 64 30", "Alex: /pw set market");
        // On a, Steve's teleport to a warp on server b only sends a BungeeCord Connect message and
        // does not move him.
        String onA = a.run("join Steve", "Steve: /pw market", "wait 80");
        assertTrue(onA.contains("[Steve] plugin message BungeeCord Connect b"), onA);
        assertFalse(onA.contains("[Steve] at world"), onA);
        String onB = b.run("join Steve", "wait 20");
        assertTrue(onB.contains("[Steve] at world 30 64 30"), onB);
    }

    @Test
    void dbexecRunsOnMySql() throws Exception {
        StandInServer a = server("a", "pw_exec_" + System.nanoTime(), true);
        // The statements cover a SELECT whose AS aliases name the printed columns, an UPDATE that
        // reports one changed row for the one warp, and a failing statement that prints the
        // database's own error.
        String out = a.run("join Steve", "Steve: /pw set home", "console pw dbexec SELECT name AS warp, server FROM playerwarps_warps",
                "console pw dbexec UPDATE playerwarps_warps SET description = 'x'", "console pw dbexec SELECT nothing FROM playerwarps_warps");
        assertTrue(out.contains("MySQL database is enabling..."), out);
        assertTrue(out.contains("Result 1: warp=home, server=a"), out);
        assertTrue(out.contains("Done, 1 rows changed."), out);
        assertTrue(out.contains("The statement failed: Unknown column 'nothing'"), out);
    }

    @Test
    void convertsSqliteToMySqlAndBack() throws Exception {
        String database = "pw_convert_" + System.nanoTime();
        StandInServer sqlite = server("s", database, false);
        sqlite.run("join Steve", "tp Steve world 30 64 30", "Steve: /pw set home");
        sqlite.edit("config.yml", "mysql:\n      enabled: false", "mysql:\n      enabled: true");
        // With mysql on and convert true, the next run copies the SQLite data into MySQL.
        sqlite.edit("config.yml", "convert: false", "convert: true");
        assertTrue(sqlite.run().contains("Data has now been converted"));
        sqlite.edit("config.yml", "convert: true", "convert: false");
        String onMySql = sqlite.run("join Steve", "Steve: /pw home", "wait 80");
        assertTrue(onMySql.contains("MySQL database is enabling...") && onMySql.contains("[Steve] at world 30 64 30"), onMySql);

        // A new SQLite server t on the same database converts the MySQL data back into SQLite.
        StandInServer back = server("t", database, false);
        back.edit("config.yml", "convert: false", "convert: true");
        assertTrue(back.run().contains("Data has now been converted"));
        back.edit("config.yml", "convert: true", "convert: false");
        String onSqlite = back.run("join Steve", "Steve: /pw home", "wait 80");
        assertTrue(onSqlite.contains("SQLite database is enabling...") && onSqlite.contains("[Steve] at world 30 64 30"), onSqlite);
    }

    @Test
    void aConversionKeepsTheWarpIdsThatFavouritesPointAt() throws Exception {
        StandInServer server = server("s", "pw_ids_" + System.nanoTime(), false);
        // gone is set and removed first, so home's id comes after it; if a conversion renumbered
        // the warps, the favourite would no longer point at home.
        server.run("join Steve", "perm Steve pw.cooldown.set", "Steve: /pw set gone", "Steve: /pw remove gone", "Steve: /pw remove gone",
                "tp Steve world 30 64 30", "Steve: /pw set home", "Steve: /pw favourite home");
        server.edit("config.yml", "mysql:\n      enabled: false", "mysql:\n      enabled: true");
        server.edit("config.yml", "convert: false", "convert: true");
        assertTrue(server.run().contains("Data has now been converted"));
        server.edit("config.yml", "convert: true", "convert: false");
        // /pw favourite toggles, so the removal message shows the favourite still points at home
        // after conversion.
        String onMySql = server.run("join Steve", "Steve: /pw favourite home");
        assertTrue(onMySql.contains("[Steve] [PlayerWarps] home removed from your favourites."), onMySql);
    }
}
