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
    void anOfflineOwnerGetsTheMessageOnceOnJoinInTheLanguageChosen() throws Exception {
        StandInServer server = new StandInServer();
        Path lang = Files.createDirectories(server.folder.resolve("plugins/PlayerWarps/lang"));
        Files.writeString(lang.resolve("de.yml"), "lang:\n  offline-title: \"Waehrend du weg warst:\"\n"
                + "  rate-notify: \"%player% hat %warp% mit %rate% bewertet.\"\n");
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        server.run("console pw dbexec INSERT INTO playerwarps_players(uuid, language) VALUES ('" + steve + "', 'de')",
                "join Steve", "Steve: /pw set home", "quit Steve", "join Alex", "Alex: /pw rate home 5 nice", "wait 5");
        String out = server.run("join Steve", "wait 5", "quit Steve", "join Steve", "wait 5");
        assertTrue(out.contains("[Steve] Waehrend du weg warst:"), out);
        assertEquals(1, out.split("\\[Steve] Alex hat home mit 5 bewertet.").length - 1, out);
    }
}
