package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static com.obsavex.playerwarps.StandInServer.expect;

/** the warp settings commands. */
class WarpSettingsIT {

    /**
     * A non-owner's description edit is refused, and a desc set with no text prints the usage
     * line. The &c colour code does not show in the echoed description. BEDROCK is refused as an
     * icon while DIAMOND is echoed as Diamond, and the console is refused as player-only. A bare
     * lock locks the warp, false unlocks it and true locks it again.
     */
    @Test
    void ownerChangesDescIconLockPasswordCostCategoryNameAndPlace() throws Exception {
        // The steps probe the limits. A two-character password or name is too short while three
        // pass, abc is not a number, and 2000000 is over the 1000000.0 cap while 5 passes.
        // Category shops fails until the perm step grants pw.category.shops. The final row shows
        // the chain: home was renamed to house and then villa, the reset from 50 64 50 stored
        // x=50.0, the other player's reset was refused, and category holds both all and shops.
        expect(new StandInServer().run("join Steve", "join Alex", "Steve: /pw set home", "Alex: /pw desc set home mine",
                        "Steve: /pw desc set home", "Steve: /pw desc remove home", "Steve: /pw desc set home A nice &cplace",
                        "Steve: /pw icon set home BEDROCK", "Steve: /pw icon set home DIAMOND", "console pw icon set home DIAMOND",
                        "Steve: /pw lock home", "Steve: /pw lock home false", "Steve: /pw lock home true",
                        "Steve: /pw password set home ab", "Steve: /pw password set home secret",
                        "Steve: /pw cost set home abc", "Steve: /pw cost set home 2000000", "Steve: /pw cost set home 5",
                        "Steve: /pw category set home shops", "perm Steve pw.category.shops", "Steve: /pw category set home nocat",
                        "Steve: /pw category set home shops", "Steve: /pw category list home",
                        "Steve: /pw rename home ab", "Steve: /pw rename nowarp house", "Steve: /pw rename home house",
                        "console pw rename house villa", "Alex: /pw reset villa", "tp Steve world 50 64 50", "Steve: /pw reset villa",
                        "wait 5", "console pw dbexec SELECT name, description, icon IS NOT NULL AS icon, locked, password, cost, category, x FROM playerwarps_warps"),
                "[Alex] [PlayerWarps] You do not own that warp.",
                "[Steve] [PlayerWarps] Wrong use, try: /pw desc <set|remove> <warp> [description]",
                "[Steve] [PlayerWarps] home has no description.",
                "[Steve] [PlayerWarps] Description of home set to A nice place",
                "[Steve] [PlayerWarps] That item cannot be used as an icon.", "[Steve] [PlayerWarps] Icon of home set to Diamond.",
                "[console] [PlayerWarps] Only players can use this.",
                "[Steve] [PlayerWarps] Warp home is now locked.", "[Steve] [PlayerWarps] Warp home is now unlocked.",
                "[Steve] [PlayerWarps] Warp home is now locked.",
                "[Steve] [PlayerWarps] Passwords need at least 3 characters.", "[Steve] [PlayerWarps] Password of home set.",
                "[Steve] [PlayerWarps] That is not a number.", "[Steve] [PlayerWarps] The price may be at most 1000000.0.",
                "[Steve] [PlayerWarps] Teleport price set to 5.",
                "[Steve] [PlayerWarps] You need the permission pw.category.shops for this.",
                "[Steve] [PlayerWarps] That category does not exist.",
                "[Steve] [PlayerWarps] home is now in category shops.", "[Steve] [PlayerWarps] Categories: all, shops",
                "[Steve] [PlayerWarps] Warp names need at least 3 characters.", "[Steve] [PlayerWarps] That warp does not exist.",
                "[Steve] [PlayerWarps] Warp renamed to house.", "[console] [PlayerWarps] Warp renamed to villa.",
                "[Alex] [PlayerWarps] You do not own that warp.", "[Steve] [PlayerWarps] The warp now points to where you stand.",
                "[console] [PlayerWarps] Result 1: name=villa, description=A nice place, icon=1, locked=true, password=secret, cost=5, category=all, shops, x=50.0");
    }

    /**
     * Each whitelist and ban action is repeated or aimed at an unknown name, which reaches the
     * already-whitelisted, never-joined, already-banned and not-banned branches. Banning the owner
     * is refused.
     */
    @Test
    void ownerWhitelistsBansAndHandsOverAWarp() throws Exception {
        // Ownership moves by request. A second set while a request is pending is refused, and
        // cancel withdraws the request, so the next accept finds none. After a fresh set and
        // accept, the former owner's further set is refused, while the console hands the warp back
        // with no request step. Once each added name is removed, both columns read null.
        expect(new StandInServer().run("join Steve", "join Alex", "Steve: /pw set home", "Steve: /pw whitelist",
                        "Steve: /pw whitelist set home Alex", "Steve: /pw whitelist set home Alex", "Steve: /pw whitelist set home Nobody",
                        "Steve: /pw whitelist list home", "Steve: /pw whitelist enable home", "Steve: /pw whitelist remove home Alex",
                        "Steve: /pw whitelist disable home", "Alex: /pw ban set home Steve", "Steve: /pw ban set home Steve",
                        "Steve: /pw ban set home Alex", "Steve: /pw ban set home Alex", "Steve: /pw ban list home",
                        "Steve: /pw ban remove home Alex", "Steve: /pw ban remove home Alex", "console pw ban list home",
                        "Steve: /pw setowner set home Alex", "Steve: /pw setowner set home Alex", "Steve: /pw setowner cancel home",
                        "Alex: /pw setowner accept home", "Steve: /pw setowner set home Alex", "Alex: /pw setowner accept home",
                        "Steve: /pw setowner set home Alex", "console pw setowner home Steve", "console pw dbexec SELECT whitelisted, banned FROM playerwarps_warps"),
                "[Steve] [PlayerWarps] Wrong use, try: /pw whitelist <set|remove|list|enable|disable> <warp> [player]",
                "[Steve] [PlayerWarps] Alex may now use home.", "[Steve] [PlayerWarps] That player is already whitelisted.",
                "[Steve] [PlayerWarps] That player has never joined.", "[Steve] [PlayerWarps] Whitelisted players: Alex",
                "[Steve] [PlayerWarps] Whitelist of home turned on.", "[Steve] [PlayerWarps] Alex is no longer whitelisted on home.",
                "[Steve] [PlayerWarps] Whitelist of home turned off.",
                "[Alex] [PlayerWarps] You do not own that warp.", "[Steve] [PlayerWarps] You cannot ban the owner.",
                "[Steve] [PlayerWarps] Alex is banned from home.", "[Steve] [PlayerWarps] That player is already banned.",
                "[Steve] [PlayerWarps] Banned players: Alex", "[Steve] [PlayerWarps] Alex is no longer banned from home.",
                "[Steve] [PlayerWarps] That player is not banned.", "[console] [PlayerWarps] Only players can use this.",
                "[Steve] [PlayerWarps] Asked Alex to take over home.",
                "[Alex] [PlayerWarps] Steve wants to give you the warp home. Type /pw setowner accept home to accept.",
                "[Steve] [PlayerWarps] There is already a request for home.",
                "[Steve] [PlayerWarps] The request to Alex has been cancelled.",
                "[Alex] [PlayerWarps] There is no request for that warp.",
                "[Steve] [PlayerWarps] Asked Alex to take over home.",
                "[Steve] [PlayerWarps] The warp now belongs to Alex.", "[Alex] [PlayerWarps] Steve has given you the warp home.",
                "[Steve] [PlayerWarps] You do not own that warp.",
                "[console] [PlayerWarps] The warp now belongs to Steve.", "[Steve] [PlayerWarps] Server has given you the warp home.",
                "[console] [PlayerWarps] Result 1: whitelisted=null, banned=null");
    }

    /**
     * With plugins/vault.jar gone, reset still moves the warp, shown by x=50.0. An icon whose data
     * after the colon is not a number, as in RED_WOOL:red, is refused.
     */
    @Test
    void resetMovesTheWarpOnAServerWithoutAnEconomyAndIconDataMustBeANumber() throws Exception {
        StandInServer server = new StandInServer();
        // Files.delete throws if the jar is absent, so the constructor must already have laid out
        // the server folder.
        Files.delete(server.folder.resolve("plugins/vault.jar"));
        expect(server.run("join Steve", "Steve: /pw set home", "Steve: /pw icon set home RED_WOOL:red", "tp Steve world 50 64 50",
                        "Steve: /pw reset home", "wait 5", "console pw dbexec SELECT x FROM playerwarps_warps"),
                "[Steve] [PlayerWarps] That item cannot be used as an icon.",
                "[Steve] [PlayerWarps] The warp now points to where you stand.", "[console] [PlayerWarps] Result 1: x=50.0");
    }
}
