package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WarpTimersIT {

    @Test
    void rentRemindsChargesThenRemovesTheUnpaidWarp() throws Exception {
        StandInServer server = new StandInServer();
        server.run();
        // With rent time 0 and reminders [0], the reminder reads "due in 0 seconds". Starting with
        // 150 money, the first charge of 100 is paid and leaves 50, so the second charge fails and
        // the warp is removed. The last step's /pw home then finds no warp.
        server.edit("config.yml", "enabled: false\n      renting-price: 100\n      time: 7", "enabled: true\n      renting-price: 100\n      time: 0");
        server.edit("config.yml", "time-reminding: [24, 1]", "time-reminding: [0]");
        String out = server.run("join Steve", "money Steve 150", "Steve: /pw set home", "wait 30000", "wait 30000", "Steve: /pw home");
        assertTrue(out.contains("[Steve] [PlayerWarps] The rent of home is due in 0 seconds."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] The rent of 100 for home has been paid."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Your warp home was removed because its rent of 100 could not be paid."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] That warp does not exist."), out);
    }

    @Test
    void purgesAtStartRemoveWarpsOfLongGoneOwnersOfRemovedWorldsAndTooOld() throws Exception {
        StandInServer server = new StandInServer();
        server.run();
        server.edit("config.yml", "    purge:\n      enabled: false", "    purge:\n      enabled: true");
        server.edit("config.yml", "world-purge:\n      enabled: false", "world-purge:\n      enabled: true");
        // last_played and date are set to 1 so both lie far in the past, and world is set to gone,
        // which no script step creates.
        server.run("join Steve", "join Alex", "join Bob", "Steve: /pw set home", "Alex: /pw set old", "Bob: /pw set lost", "wait 5",
                "quit Steve", "quit Alex", "quit Bob",
                "console pw dbexec UPDATE playerwarps_players SET last_played = 1 WHERE name = 'Steve'",
                "console pw dbexec UPDATE playerwarps_warps SET date = 1 WHERE name = 'old'",
                "console pw dbexec UPDATE playerwarps_warps SET world = 'gone' WHERE name = 'lost'");
        String out = server.run("wait 20");
        assertTrue(out.contains("Successfully removed a warp named home"), out);
        assertTrue(out.contains("Successfully removed a warp named lost"), out);
        // old survives this start because only the player and world purges are on. Turning purge
        // off and remove-days on removes it by age on the next start.
        assertFalse(out.contains("removed a warp named old"), out);
        server.edit("config.yml", "    purge:\n      enabled: true", "    purge:\n      enabled: false");
        server.edit("config.yml", "remove-days:\n      enabled: false", "remove-days:\n      enabled: true");
        assertTrue(server.run("wait 20").contains("Successfully removed a warp named old"));
    }

    @Test
    void visitPurgeAtStartZeroesThePurgedVisitsOnceItsDaysHavePassed() throws Exception {
        StandInServer server = new StandInServer();
        server.run();
        server.edit("config.yml", "visits-purge: \"-1\"", "visits-purge: \"01/01/2020:7\"");
        server.edit("menus/pwarp.yml", "Visits: &f[visits]", "Visits: &f[visits] [visits_purged]");
        String out = server.run("join Steve", "join Alex", "Steve: /pw set home", "Alex: /pw home", "wait 80", "Alex: /pw", "click Alex 10");
        assertTrue(out.contains("Visits: 1 1"), out);
        // Replacing today's date, formatted as dd/MM/yyyy, with 01/01/2020 makes the seven days of
        // 01/01/2020:7 count as passed. The next start then zeroes visits_purged while visits
        // stays 1.
        server.edit("data/data.json", new SimpleDateFormat("dd/MM/yyyy").format(new Date()), "01/01/2020");
        out = server.run("join Alex", "Alex: /pw", "click Alex 10");
        assertTrue(out.contains("Visits: 1 0"), out);
    }
}
