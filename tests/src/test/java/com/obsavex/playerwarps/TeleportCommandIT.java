/*
 * Runs /pw and /pw teleport through each check that can stop or delay a teleport, then teleports
 * with no economy plug-in jar, and checks the cap on the visited-warps list. An arrival shows as
 * the "[name] at world x y z" line the server prints.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static com.obsavex.playerwarps.StandInServer.expect;

/** /pw NAME and /pw teleport NAME [player]. */
class TeleportCommandIT {

    @Test
    void teleportGoesThroughLockBanWhitelistPasswordWaitCooldownUnsafePlaceAndPrice() throws Exception {
        // Lava under 40 64 40 makes the warp lava unsafe, and a second lock on home unlocks it.
        // After the right password a 3-second countdown starts, and moving Alex to 9 64 9 cancels
        // it. wait 80 covers the 60 ticks of the next countdown, and a teleport right after it
        // meets a 4s wait. Each price step asks to confirm, then fails without money, and after
        // money 10 the second try pays.
        String out = new StandInServer().run("join Steve", "join Alex", "block world 40 62 40 LAVA", "Steve: /pw set home", "wait 110",
                "tp Steve world 40.5 64 40.5", "Steve: /pw set lava", "Steve: /pw lock home",
                "Alex: /pw nowarp", "Alex: /pw teleport", "Alex: /pw home", "Steve: /pw lock home",
                "Steve: /pw ban set home Alex", "Alex: /pw home", "Steve: /pw ban remove home Alex",
                "Steve: /pw whitelist enable home", "Alex: /pw home", "Steve: /pw whitelist disable home",
                "Steve: /pw password set home secret", "Alex: /pw tp home", "Alex: wrong", "Alex: /pw home", "Alex: secret",
                "tp Alex world 9 64 9", "Alex: /pw home", "Alex: secret", "wait 80", "Alex: /pw home", "wait 120",
                "Alex: /pw lava", "Alex: /pw lava", "wait 80", "wait 120",
                "Steve: /pw password remove home", "Steve: /pw cost set home 10", "Alex: /pw home", "Alex: /pw home", "wait 80",
                "money Alex 10", "Alex: /pw home", "Alex: /pw home", "wait 80",
                "Alex: /pw set alexwarp", "Alex: /pw cost set alexwarp 10", "Steve: /pw alexwarp", "Steve: /pw alexwarp", "wait 80",
                "console pw dbexec SELECT visits FROM playerwarps_warps WHERE name = 'home'",
                "op Steve", "Steve: /pw teleport lava Alex", "console pw home Alex");
        // The last two arrivals come from op Steve sending Alex to lava and from the console
        // sending Alex home.
        expect(out, "[Alex] [PlayerWarps] That warp does not exist.",
                "[Alex] [PlayerWarps] Wrong use, try: /pw teleport <warp> [player]",
                "[Alex] [PlayerWarps] That warp is locked.",
                "[Alex] [PlayerWarps] You are banned from that warp.",
                "[Alex] [PlayerWarps] You are not on the whitelist of that warp.",
                "[Alex] [PlayerWarps] This warp has a password. Type it in chat.", "[Alex] [PlayerWarps] Wrong password.",
                "[Alex] [PlayerWarps] Teleporting to home in 3 seconds, do not move.",
                "[Alex] [PlayerWarps] You moved, so the teleport was cancelled.",
                "[Alex] at world 0.5 64 0.5",
                "[Alex] [PlayerWarps] Wait 4s before teleporting again.",
                "[Alex] [PlayerWarps] The warp lava may not be safe. Teleport again to go anyway.",
                "[Alex] at world 40.5 64 40.5",
                "[Alex] [PlayerWarps] Teleporting to home costs 10.0. Teleport again to confirm.",
                "[Alex] [PlayerWarps] You need 10.0 to use this warp.",
                "[Alex] [PlayerWarps] Teleporting to home costs 10.0. Teleport again to confirm.",
                "[Alex] [PlayerWarps] 10.0 has been taken for home.",
                // Steve pays for Alex's warp with the 10 he was paid for home.
                "[Steve] [PlayerWarps] 10.0 has been taken for alexwarp.", "[Steve] [PlayerWarps] Teleported to alexwarp.",
                "[console] [PlayerWarps] Result 1: visits=1:",
                "[Alex] at world 40.5 64 40.5", "[Alex] at world 0.5 64 0.5");
    }

    @Test
    void warpsAreSetAndUsedWithoutAnEconomyPlugin() throws Exception {
        StandInServer server = new StandInServer();
        // Deleting vault.jar before the first run leaves the server with no economy plug-in.
        Files.delete(server.folder.resolve("plugins/vault.jar"));
        String out = server.run("join Steve", "join Alex", "Steve: /pw set home", "tp Alex world 9 64 9", "Alex: /pw home", "wait 80");
        expect(out, "[Steve] [PlayerWarps] Warp home has been set.", "[Alex] [PlayerWarps] Teleported to home.", "[Alex] at world 0.5 64 0.5");
    }

    /**
     * With max-warps cut to 1, Alex visits aaa and then bbb. The long wait lets the first teleport
     * and its cooldown pass, and the stored visited_warps must then read 2.
     */
    @Test
    void aFullVisitedListTakesTheNewestWarp() throws Exception {
        StandInServer server = new StandInServer();
        server.run();
        server.edit("menus/visitedwarps.yml", "max-warps: 45", "max-warps: 1");
        String out = server.run("join Steve", "join Alex", "perm Steve pw.cooldown.set", "Steve: /pw set aaa", "tp Steve world 20 64 20",
                "Steve: /pw set bbb", "Alex: /pw aaa", "wait 200", "Alex: /pw bbb", "wait 80",
                "console pw dbexec SELECT visited_warps FROM playerwarps_players WHERE name = 'Alex'");
        expect(out, "[Alex] at world 20 64 20", "[console] [PlayerWarps] Result 1: visited_warps=2");
    }
}
