/*
 * Drives the menus with StandInServer scripts: players set warps, open menus by command and click
 * slots by number. Each test then checks the menu openings, slot contents and messages in the
 * output, read as title, inventory size, then slot=material "name". Tests that need other settings
 * run the server once empty, edit a category or menu file, and run again.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.obsavex.playerwarps.StandInServer.expect;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The menus as a player clicks through them. Ticks take real time here, since a menu drops an
 * open that follows its previous one within a tenth of a second.
 */
class MenusIT {

    @Test
    void warpListPagesSortsSwitchesSearchesAndTeleportsThroughConfirm() throws Exception {
        List<String> lines = new ArrayList<>(List.of("join Steve", "op Steve", "join Alex"));
        // Warp i stands at x = 3i and its name is padded to two digits. So w07 is at 21 64 0, as
        // the teleport check expects, and the 46 warps fill page 1 with w01 to w45 and put w46
        // alone on page 2.
        for (int i = 1; i <= 46; i++) Collections.addAll(lines, "tp Steve world " + 3 * i + " 64 0", "Steve: /pw set w" + (i < 10 ? "0" + i : i));
        // Read against the expected openings, the clicks go: 10 all warps, 53 next page, 45 back,
        // 50 sort by newest, 47 shops, 51 search. On the searched list, a right-click on 0 shows
        // w07's details, 12 favourites it, and 0 then 11 teleport through the confirm menu. From
        // favourites, 48 returns to the main menu and 32 opens visited warps.
        Collections.addAll(lines, "Alex: /pw", "wait 2", "click Alex 10", "wait 2", "click Alex 53", "wait 2", "click Alex 45",
                "wait 2", "click Alex 50", "wait 2", "click Alex 47", "wait 2", "click Alex 51", "wait 2",
                "Alex: /pw open all -search w07", "wait 2", "click Alex 0 right", "wait 2", "click Alex 12", "wait 12",
                "click Alex 0", "wait 2", "click Alex 11", "wait 70", "Alex: /pw open favourite", "wait 2", "click Alex 48", "wait 2",
                "click Alex 32", "wait 2");
        // realTime makes each wait last real ticks: wait 2 is a tenth of a second at 20 ticks a
        // second.
        String out = new StandInServer().realTime().run(lines.toArray(new String[0]));
        // The search click only prints that ProtocolLib is needed, so the searched list comes from
        // the -search option of /pw open.
        expect(out, "[Alex] opens \"Player Warps\" 36: 10=COMPASS \"All warps\"",
                "[Alex] opens \"Warps: all (1/2)\" 54: 0=ENDER_PEARL \"w01\"",
                "[Alex] opens \"Warps: all (2/2)\" 54: 0=ENDER_PEARL \"w46\"",
                "[Alex] opens \"Warps: all (1/2)\" 54: 0=ENDER_PEARL \"w01\"",
                "[Alex] opens \"Warps: all (1/2)\" 54: 0=ENDER_PEARL \"w46\"", "Order: Newest",
                "[Alex] opens \"Warps: shops (0/0)\"", "> shops",
                "[Alex] Please contact an admin. The search feature needs ProtocolLib",
                "[Alex] opens \"Warps: all (1/1)\" 54: 0=ENDER_PEARL \"w07\" (Owner: Steve", "45=ARROW",
                "[Alex] opens \"w07\" 27: 4=ENDER_PEARL \"About this warp\"",
                "[Alex] [PlayerWarps] w07 added to your favourites.", "[Alex] opens \"Warps: all",
                "[Alex] opens \"Teleport to w07?\" 27: 11=GREEN_WOOL \"Teleport\"",
                "[Alex] [PlayerWarps] Teleported to w07.", "[Alex] at world 21 64 0",
                "[Alex] opens \"Favourite warps (1/1)\" 54: 0=ENDER_PEARL \"w07\"",
                "[Alex] opens \"Player Warps\" 36:",
                "[Alex] opens \"Visited warps (1/1)\" 54: 0=ENDER_PEARL \"w07\"");
    }

    @Test
    void ownerManagesAWarpUnbansSeesVisitorsAndARaterDeletesTheRate() throws Exception {
        // Alex warps to home and waits out the teleport before rating, which also feeds the
        // visitors list. Steve's clicks go: 0 manage home, 21 banned list, 0 lift the ban, 49
        // back, 22 visitors, 49 back, 14 lock, 0 and 11 to rename by chat, then on a fresh My
        // warps 0 and 25 twice.
        String out = new StandInServer().realTime().run("join Steve", "join Alex", "perm Steve pw.cooldown.set", "Steve: /pw set home", "tp Steve world 20 64 20",
                "Steve: /pw set shop", "Alex: /pw home", "wait 70", "Alex: /pw rate home 4 nice", "Steve: /pw ban set home Alex",
                "Alex: /pw open rate -warp home", "wait 2", "click Alex 0", "wait 2",
                "Steve: /pw open mywarps", "wait 2", "click Steve 0", "wait 2", "click Steve 21", "wait 2", "click Steve 0", "wait 2",
                "click Steve 49", "wait 2", "click Steve 22", "wait 2", "click Steve 49", "wait 2", "click Steve 14", "wait 12",
                "click Steve 0", "wait 2", "click Steve 11", "Steve: house", "wait 2",
                "Steve: /pw open mywarps", "wait 2", "click Steve 0", "wait 22", "click Steve 25", "wait 2", "click Steve 25", "wait 12");
        expect(out, "[Alex] opens \"Ratings of home (1/1)\" 54: 0=PAPER \"Alex\" (Rating: 4 / nice / Click to remove this rating)",
                "[Alex] [PlayerWarps] The rating on home has been removed.", "[Alex] opens \"Ratings of home (0/0)\"",
                "[Steve] opens \"My warps (1/1)\" 54: 0=ENDER_PEARL \"home\"", "1=ENDER_PEARL \"shop\"",
                "[Steve] opens \"Manage home\" 36: 4=ENDER_PEARL \"home\"",
                "[Steve] opens \"Banned from home (1/1)\" 54: 0=PAPER \"Alex\" (Banned from this warp. / Click to lift the ban)",
                "[Steve] [PlayerWarps] Alex is no longer banned from home.", "[Steve] opens \"Banned from home (0/0)\"",
                "[Steve] opens \"Manage home\"", "[Steve] opens \"Visitors of home (1/1)\" 54: 0=PAPER \"Alex\" (Visits: 1)",
                "[Steve] opens \"Manage home\"", "[Steve] [PlayerWarps] Warp home is now locked.",
                "[Steve] opens \"My warps (1/1)\" 54: 0=BARRIER \"home (locked)\"",
                "[Steve] [PlayerWarps] Type the new name in chat, or cancel.", "[Steve] [PlayerWarps] Warp renamed to house.",
                "[Steve] opens \"Manage house\"", "[Steve] [PlayerWarps] Warp house has been removed.",
                "[Steve] opens \"My warps (1/1)\" 54: 0=ENDER_PEARL \"shop\"");
        // The last My warps opening, after the removal, must not list house anywhere, not merely
        // show shop first.
        assertFalse(out.substring(out.lastIndexOf("[Steve] opens \"My warps")).contains("house"), out);
    }

    @Test
    void sponsorSlotsAreBoughtRemovedWithRefundExpireAndPassOnAndClicksMeetRequirements() throws Exception {
        StandInServer server = new StandInServer().realTime();
        server.run("join Steve", "op Steve", "Steve: /pw set aaa", "tp Steve world 20 64 20", "Steve: /pw set bbb");
        // cancel-refund is turned on so that removing a sponsorship pays it back.
        server.edit("category.yml", "cancel-refund: false", "cancel-refund: true");
        // Both time settings are shortened, to 2 and 8, so that sponsorships run out within the
        // run's later waits.
        server.edit("category.yml", "time: 86400", "time: 2");
        server.edit("category.yml", "time: 3600", "time: 8");
        // Slot 31's plain command becomes a click requirement: with the vip permission the click
        // opens favourites, without it the player is told VIP only.
        server.edit("category.yml", "      commands:\n        - \"[player] pw open favourite\"", "      click-requirements:\n"
                + "        vip: {type: has_permission, permission: vip, success-commands: ['[player] pw open favourite'], deny-commands: ['[message] VIP only']}");
        // Steve's shift-right click on slot 20 removes Alex's sponsorship, leaving a gold nugget,
        // after which Alex sponsors alexs again. Bob takes slot 22 the same way, and after the
        // later waits his slot shows when he may sponsor again.
        String out = server.run("join Steve", "op Steve", "join Alex", "join Bob", "perm Alex pw.cooldown.sponsor", "money Alex 100",
                "Alex: /pw set alexs", "Bob: /pw set bobs", "give Bob DIAMOND 5", "Steve: /pw", "wait 2",
                "Alex: /pw", "wait 2", "click Alex 20", "Alex: alexs", "Steve: /pw", "wait 2", "click Steve 20 shift_right", "wait 2",
                "Alex: /pw", "wait 2", "click Alex 20", "Alex: alexs", "Bob: /pw", "wait 2", "click Bob 22", "Bob: bobs",
                "Alex: /pw", "wait 2", "click Alex 31", "perm Alex vip", "click Alex 31", "wait 60", "Bob: /pw", "wait 110", "Steve: /pw", "wait 2");
        expect(out, "[Alex] [PlayerWarps] Type the name of your warp in chat, or cancel.", "[Alex] [PlayerWarps] Your warp is now sponsored.",
                "[Steve] opens \"Player Warps\" 36:", "20=GOLD_BLOCK \"alexs (sponsored)\"", "[Steve] opens \"Player Warps\" 36:", "20=GOLD_NUGGET",
                "[Alex] [PlayerWarps] Your warp is now sponsored.", "[Bob] [PlayerWarps] Your warp is now sponsored.",
                "[Alex] VIP only", "[Alex] opens \"Favourite warps",
                "[Bob] opens \"Player Warps\" 36:", "22=GRAY_STAINED_GLASS_PANE \"Sponsor slot\" (You can sponsor again in");
        // Slot 24 holds a sponsored warp chosen by the plug-in; each of Steve's openings is
        // scanned for the name there.
        Matcher random = Pattern.compile("\\[Steve] opens .* 24=GOLD_BLOCK \"(\\w+) \\(sponsored\\)\"").matcher(out);
        List<String> sponsored = new ArrayList<>();
        while (random.find()) sponsored.add(random.group(1));
        // The first and last picks must differ, so the choice has to change during the run; with
        // no match at all, get(0) throws and the test fails.
        assertNotEquals(sponsored.get(0), sponsored.get(sponsored.size() - 1), out);
    }

    @Test
    void theAutomaticSponsorWithOnlineTruePicksOnlyWarpsOfOnlineOwners() throws Exception {
        StandInServer server = new StandInServer().realTime();
        server.run();
        server.edit("category.yml", "auto: \"true\"", "auto: \"true:online=true\"");
        // Alex's ccc and ddd belong to an owner who quits before the reload, so slot 24 may only
        // show Steve's aaa or bbb.
        String out = server.run("join Steve", "op Steve", "join Alex", "op Alex", "Steve: /pw set aaa", "tp Steve world 20 64 20", "Steve: /pw set bbb",
                "Alex: /pw set ccc", "tp Alex world 40 64 40", "Alex: /pw set ddd", "quit Alex", "console pw reload", "wait 60", "Steve: /pw", "wait 2");
        // Only the last main menu counts, the one opened after the reload and the 60-tick wait.
        String menu = out.substring(out.lastIndexOf("[Steve] opens \"Player Warps\""));
        assertTrue(menu.matches("(?s).*24=GOLD_BLOCK \"(aaa|bbb) \\(sponsored\\)\".*"), out);
    }

    @Test
    void theConfirmMenuReopenedWithNoWarpSelectedIsStillBuilt() throws Exception {
        StandInServer server = new StandInServer().realTime();
        server.run();
        // open-previous makes closing favourites reopen the menu before it: the confirm menu,
        // which by then has no warp selected.
        server.edit("menus/favourite.yml", "open-previous: false", "open-previous: true");
        String out = server.run("join Steve", "join Alex", "Steve: /pw set shop", "Alex: /pw", "wait 2", "click Alex 10", "wait 2",
                "click Alex 0", "wait 2", "Alex: /pw open favourite", "wait 2", "close Alex", "wait 5");
        expect(out, "[Alex] opens \"Teleport to shop?\"", "[Alex] opens \"Favourite warps",
                "[Alex] opens \"Teleport to N/A?\" 27: 11=GREEN_WOOL \"Teleport\"");
    }

    @Test
    void theAllListLeavesOutAWarpWhoseOnlyCategoryIsClosedToThePlayer() throws Exception {
        StandInServer server = new StandInServer().realTime();
        server.run();
        // shops becomes the default category and gets a permission that only op Steve holds, so
        // home, whose only category is shops, is hidden from Alex's all list.
        server.edit("category.yml", "default: all", "default: shops");
        server.edit("category.yml", "      name: \"&aShops\"\n", "      name: \"&aShops\"\n      permission: pw.shops\n");
        String out = server.run("join Steve", "op Steve", "join Alex", "Steve: /pw set home", "Steve: /pw open all", "wait 2",
                "Alex: /pw open all", "wait 2");
        expect(out, "[Steve] opens \"Warps: all (1/1)\" 54: 0=ENDER_PEARL \"home\"", "[Alex] opens \"Warps: all (0/0)\"");
    }
}
