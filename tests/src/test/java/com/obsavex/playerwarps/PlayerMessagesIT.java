/*
 * Checks that a warp owner is told of a visit and of a rating in the language stored for him, and
 * that a rating given while he is offline reaches him once, under the offline title, when he next
 * joins.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlayerMessagesIT {

    @Test
    void theOwnerIsToldOfAVisitAndOfflineGetsTheMessageOnceOnJoinInTheLanguageChosen() throws Exception {
        StandInServer server = new StandInServer();
        Path lang = Files.createDirectories(server.folder.resolve("plugins/PlayerWarps/lang"));
        Files.writeString(lang.resolve("de.yml"), "lang:\n  offline-title: \"Waehrend du weg warst:\"\n"
                + "  rate-notify: \"%player% hat %warp% mit %rate% bewertet.\"\n  someone-teleported: \"%player% ist zu %warp% gereist.\"\n");
        // This is the name-based UUID that offline servers give Steve, so the row inserted below
        // sets German for him before his first join.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        String first = server.run("console pw dbexec INSERT INTO playerwarps_players(uuid, language) VALUES ('" + steve + "', 'de')",
                "join Steve", "Steve: /pw set home", "join Alex", "Alex: /pw home", "wait 80", "quit Steve", "Alex: /pw rate home 5 nice", "wait 5");
        assertTrue(first.contains("[Steve] Alex ist zu home gereist."), first);
        String out = server.run("join Steve", "wait 5", "quit Steve", "join Steve", "wait 5");
        assertTrue(out.contains("[Steve] Waehrend du weg warst:"), out);
        // Splitting on the message and subtracting one counts how often it appears across both
        // joins, and that count must be exactly one.
        assertEquals(1, out.split("\\[Steve] Alex hat home mit 5 bewertet.").length - 1, out);
    }
}
