/*
 * Runs favourite, rate, amount, rtp and about on one server and checks each reply, then checks
 * that a favourite count shown in the warp menu after a restart belongs only to the warp that was
 * favourited. Because expect matches its texts in order, the expected lines are listed in the
 * order the commands produce them.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.obsavex.playerwarps.StandInServer.expect;

/** /pw favourite, rate, amount, rtp and about. */
class PlayerCommandsIT {

    /**
     * Favouriting home twice adds it and then removes it, and naming another player needs
     * pw.admin.favourite, which Steve has once op. Rating checks the 1 to 5 range and refuses the
     * owner, and Alex's second rating meets a wait of 1m 1s. Alex, Bob, Carl, Dan and Eve each
     * give 5, so Eve's rating is the fifth 5-star one and Alex sees the notice. When Alex names
     * Steve in amount he still gets his own 0 of 3, while op Steve gets Alex's.
     */
    @Test
    void favouriteRateAmountRtpAndAbout() throws Exception {
        expect(new StandInServer().run("join Steve", "join Alex", "join Bob", "join Carl", "join Dan", "join Eve",
                        "Alex: /pw rtp", "Steve: /pw set home", "Alex: /pw favourite home", "Alex: /pw favourite home",
                        "Alex: /pw favourite nowarp", "Alex: /pw favourite home Bob", "op Steve", "Steve: /pw favourite home Bob",
                        "console pw favourite home", "Alex: /pw rate home", "Alex: /pw rate home 9", "Steve: /pw rate home 5",
                        "Alex: /pw rate home 5 Great place", "Alex: /pw rate home 4", "Bob: /pw rate home 5", "Carl: /pw rate home 5",
                        "Dan: /pw rate home 5", "Eve: /pw rate home 5",
                        "Alex: /pw amount", "Alex: /pw amount Steve", "Steve: /pw amount Alex", "Alex: /pw rtp", "wait 80", "Eve: /pw about"),
                "[Alex] [PlayerWarps] There is no warp to go to.",
                "[Alex] [PlayerWarps] home added to your favourites.", "[Alex] [PlayerWarps] home removed from your favourites.",
                "[Alex] [PlayerWarps] That warp does not exist.",
                "[Alex] [PlayerWarps] You need the permission pw.admin.favourite for this.",
                "[Steve] [PlayerWarps] home added to your favourites.", "[console] [PlayerWarps] Only players can use this.",
                "[Alex] [PlayerWarps] Wrong use, try: /pw rate <warp> <1-5> [description]",
                "[Alex] [PlayerWarps] Ratings go from 1 to 5.", "[Steve] [PlayerWarps] You cannot rate your own warp.",
                "[Alex] [PlayerWarps] You rated home 5: Great place",
                "[Alex] [PlayerWarps] Thanks for rating your first warp!", "[Steve] [PlayerWarps] Alex rated your warp home 5.",
                "[Alex] [PlayerWarps] Wait 1m 1s before rating again.",
                "[Bob] [PlayerWarps] You rated home 5.", "[Bob] [PlayerWarps] Thanks for rating your first warp!",
                "[Steve] [PlayerWarps] Bob rated your warp home 5.",
                "[Eve] [PlayerWarps] You rated home 5.", "[Alex] Steve's warp home has received five 5-star ratings!",
                "[Eve] [PlayerWarps] Thanks for rating your first warp!",
                "[Alex] [PlayerWarps] You have set 0 of 3 warps (0 extra).", "[Alex] [PlayerWarps] You have set 0 of 3 warps (0 extra).",
                "[Steve] [PlayerWarps] Alex has set 0 of 3 warps (0 extra).",
                "[Alex] [PlayerWarps] Teleported to home.",
                "[Eve] [PlayerWarps] The version of this plugin is: v6.30.0");
    }

    @Test
    void aFavouriteCountsOnlyTheWarpItNamesAfterARestart() throws Exception {
        StandInServer server = new StandInServer();
        List<String> lines = new ArrayList<>(List.of("join Steve", "op Steve", "join Alex"));
        // Each pass moves Steve 3 blocks further along x and sets a zero-padded name: i = 3 gives
        // x 9 and w03, and i = 12 gives x 36 and w12.
        for (int i = 1; i <= 12; i++) Collections.addAll(lines, "tp Steve world " + 3 * i + " 64 0", "Steve: /pw set w" + (i < 10 ? "0" + i : i));
        lines.add("Alex: /pw favourite w12");
        server.run(lines.toArray(new String[0]));
        server.edit("menus/pwarp.yml", "&7Owner: &f[owner]", "&7Owner: &f[owner] [favourite_count]");
        // The owner line of the menu now ends in the favourite count, so after the restart w01
        // must show 0 and w12 must show 1.
        expect(server.run("join Alex", "Alex: /pw open all", "wait 5"), "\"w01\" (Owner: Steve 0 /", "\"w12\" (Owner: Steve 1 /");
    }
}
