/*
 * Runs scripted sessions on a StandInServer to check the /pw command: its admin sub-commands, the
 * bare command and open, and tab completion. Each test starts a new server and feeds it steps such
 * as join, wait, tp, op, console lines and player commands. It then passes the output to expect
 * with the lines it looks for.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

/** /pw addwarps, reload and dbexec, the main command with help and open, and tab completion. */
class AdminAndMainCommandIT {

    @Test
    void adminCommandsSitUnderTheMainCommandAndThePluginWorksAfterReload() throws Exception {
        // Steve holds 3 warps before addwarps Steve 2, hence "5 in all" and 1 of 5 set. The UPDATE
        // moves home, the only warp, to x = 7. Steve waits at 30 64 30, so arriving at "world 7 64
        // 0.5" shows that the console reload reread the database. The misspelt SELEC is the
        // statement that fails.
        expect(new StandInServer().run("join Steve", "Steve: /pw set home", "wait 25", "console pw addwarps", "console pw addwarps Nobody 2",
                        "console pw addwarps Steve 2", "Steve: /pw amount", "Steve: /pw addwarps Steve 2",
                        "console pw dbexec", "Steve: /pw dbexec SELECT 1", "console pw dbexec SELEC 1",
                        "console pw dbexec SELECT name FROM playerwarps_warps", "console pw dbexec UPDATE playerwarps_warps SET x = 7",
                        "Steve: /pw reload", "console pw reload", "wait 60", "tp Steve world 30 64 30", "Steve: /pw home", "wait 80",
                        "Steve: /pw set farm", "wait 80", "Steve: /pw list"),
                "[console] [PlayerWarps] Wrong use, try: /pw addwarps <player> <amount>",
                "[console] [PlayerWarps] That player has never joined.",
                "[console] [PlayerWarps] Steve now has 2 more warps (5 in all).",
                "[Steve] [PlayerWarps] You have set 1 of 5 warps (2 extra).",
                "[Steve] [PlayerWarps] You need the permission pw.admin.addwarps for this.",
                "[console] [PlayerWarps] Wrong use, try: /pw dbexec <sql>",
                "[Steve] [PlayerWarps] Only the console can use this.",
                "[console] [PlayerWarps] The statement failed:",
                "[console] [PlayerWarps] Result 1: name=home",
                "[console] [PlayerWarps] Done, 1 rows changed.",
                "[Steve] [PlayerWarps] You need the permission pw.admin.reload for this.",
                "[console] [PlayerWarps] Configuration reloaded.", "[console] [PlayerWarps] Loading player warps...",
                "[Steve] at world 7 64 0.5",
                "[Steve] [PlayerWarps] Warp farm has been set.", "[Steve] [PlayerWarps] Warps (page 1/1): home, farm");
    }

    /**
     * Without a sub-command a player gets the 36-slot main menu and the console gets help. The
     * console's open without -player ends in "That player has never joined."
     */
    @Test
    void mainCommandOpensTheMenuOrSendsHelpAndOpenOpensMenus() throws Exception {
        expect(new StandInServer().run("join Steve", "join Alex", "Steve: /pw", "close Steve", "Steve: /pwarp help", "console pw",
                        "Steve: /pw open mywarps", "Steve: /pw open nomenu", "console pw open", "console pw open all -player Alex"),
                "[Steve] opens \"Player Warps\" 36:", "[Steve] /pwarp set <name> - set a warp where you stand",
                "[console] /pw dbexec <sql>", "[Steve] opens \"My warps (0/0)\" 54:",
                "[Steve] [PlayerWarps] That category does not exist.",
                "[console] [PlayerWarps] That player has never joined.", "[Alex] opens \"Warps: all (0/0)\" 54:");
    }

    @Test
    void tabCompletionSuggestsSubCommandsWarpsWordsPlayersAndMaterials() throws Exception {
        // The trailing newline in two expected lines pins where the suggestions end. Steve's d
        // list must stop at del, since dbexec is offered only to the console, and only two
        // DIAMOND_S materials may appear. Alex gets home for rate and teleport although Steve owns
        // it. Once op, Alex is offered player names after teleport home.
        expect(new StandInServer().run("join Steve", "join Alex", "Steve: /pw set home", "wait 25", "tab Steve pw s", "tab Steve pw d",
                        "tab console pw d", "tab Steve pw ho", "tab Steve pw lock ", "tab Steve pw ban ", "tab Steve pw ban set home ",
                        "tab Steve pw category set home ", "tab Steve pw icon set home DIAMOND_S", "tab Steve pw open my",
                        "tab Steve pw setowner ", "tab Alex pw rate ", "tab Alex pw teleport h", "tab console pw removeall ",
                        "op Alex", "tab Alex pw teleport home "),
                "[Steve] tab: set, setowner", "[Steve] tab: desc, description, delete, del\n", "[console] tab: desc, description, delete, del, dbexec",
                "[Steve] tab: home", "[Steve] tab: home", "[Steve] tab: set, remove, list", "[Steve] tab: Steve, Alex",
                "[Steve] tab: shops, farms, builds", "[Steve] tab: DIAMOND_SWORD, DIAMOND_SHOVEL\n", "[Steve] tab: mywarps",
                "[Steve] tab: set, cancel, accept", "[Alex] tab: home", "[Alex] tab: home", "[console] tab: Steve, Alex",
                "[Alex] tab: Steve, Alex");
    }
}
