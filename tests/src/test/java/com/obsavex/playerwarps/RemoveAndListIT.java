/*
 * Covers removing one warp after a confirm, removing every warp of a player or of the server, and
 * listing warps a page at a time. The previous and next markers are filled in from the list
 * template.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.obsavex.playerwarps.StandInServer.expect;

/** Jobs 4 and 5: /pw remove NAME, /pw removeall PLAYER|console|server and /pw list [page] [player]. */
class RemoveAndListIT {

    @Test
    void removeAsksToConfirmAndRemoveAllTakesEveryWarpOfAnOwner() throws Exception {
        // Alex may not remove Steve's home, and his first remove of alexhome only asks for the
        // repeat that removes it. removeall needs pw.admin.removeall, so only the console gets
        // through, and removeall server takes spawn, which Steve set with the owner console.
        expect(new StandInServer().run("join Steve", "join Alex", "op Steve", "Steve: /pw set home", "Steve: /pw set farm",
                        "Steve: /pw set spawn console", "Alex: /pw set alexhome", "Alex: /pw remove home", "Alex: /pw remove",
                        "Alex: /pw remove nowarp", "Alex: /pw remove alexhome", "Alex: /pw remove alexhome",
                        "Alex: /pw removeall Steve", "console pw removeall", "console pw removeall Nobody", "console pw removeall server",
                        "wait 25", "console pw removeall Steve", "wait 25", "console pw list"),
                "[Alex] [PlayerWarps] You do not own that warp.",
                "[Alex] [PlayerWarps] Wrong use, try: /pw remove <warp>",
                "[Alex] [PlayerWarps] That warp does not exist.",
                "[Alex] [PlayerWarps] Type the command again to remove alexhome.",
                "[Alex] [PlayerWarps] Warp alexhome has been removed.",
                "[Alex] [PlayerWarps] You need the permission pw.admin.removeall for this.",
                "[console] [PlayerWarps] Wrong use, try: /pw removeall <player|console|server>",
                "[console] [PlayerWarps] That player has never joined.",
                "[console] [PlayerWarps] All warps of Server have been removed.",
                "[console] [PlayerWarps] Successfully removed a warp named spawn",
                "[console] [PlayerWarps] All warps of Steve have been removed.",
                "[console] [PlayerWarps] There are no warps yet.");
    }

    @Test
    void listShowsPagesOfAllWarpsOrOfOnePlayer() throws Exception {
        List<String> lines = new ArrayList<>(List.of("join Steve", "join Alex", "op Steve"));
        // These are eleven zero-padded names, w01 to w11, so with page-length 10 page 1 holds w01
        // to w10 and page 2 holds w11 and alexw.
        for (int i = 1; i <= 11; i++) lines.add("Steve: /pw set w" + (i < 10 ? "0" : "") + i);
        lines.addAll(List.of("Alex: /pw set alexw", "wait 25", "Alex: /pw list", "Alex: /pw list 2", "Alex: /pw list 3",
                "Alex: /pw list Alex", "Alex: /pw list Nobody", "console pw list Steve 2"));
        // The template is "%list% %previous% %next%", and a marker is empty where there is no page
        // to go to. So page 1 reads "w10" + " " + "" + " " + "[>>]", with two spaces before [>>].
        // Page 2 ends in "[<<] ", and a single page ends in two spaces.
        expect(new StandInServer().run(lines.toArray(new String[0])),
                "[Alex] [PlayerWarps] Warps (page 1/2): w01, w02, w03, w04, w05, w06, w07, w08, w09, w10  [>>]",
                "[Alex] [PlayerWarps] Warps (page 2/2): w11, alexw [<<] ",
                "[Alex] [PlayerWarps] That page does not exist.",
                "[Alex] [PlayerWarps] Warps (page 1/1): alexw  ",
                "[Alex] [PlayerWarps] That player has never joined.",
                "[console] [PlayerWarps] Warps (page 2/2): w11 [<<] ");
    }

    @Test
    void aListTemplateWithNextButNoPreviousShowsNoPlaceholderText() throws Exception {
        StandInServer server = new StandInServer();
        server.run("join Steve", "op Steve", "Steve: /pw set home", "Steve: /pw set farm");
        // Without %previous% and with one warp a page, home and farm give two pages, and page 1
        // must read "home [>>]" with no placeholder text left over.
        server.edit("lang/en.yml", "%list% %previous% %next%", "%list% %next%");
        server.edit("config.yml", "page-length: 10", "page-length: 1");
        expect(server.run("join Steve", "wait 25", "Steve: /pw list"), "[Steve] [PlayerWarps] Warps (page 1/2): home [>>]");
    }
}
