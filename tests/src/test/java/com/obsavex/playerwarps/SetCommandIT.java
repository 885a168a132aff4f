/*
 * Runs /pw set through its checks on the default config, then edits a price, an item cost, a
 * blacklist and a disabled world into config.yml and runs again; a second test switches on
 * names-only mode. Warps from the first run still count in the second, because each run is a new
 * server process on the same folder.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static com.obsavex.playerwarps.StandInServer.expect;

/** /pw set NAME [player|console|server]. */
class SetCommandIT {

    @Test
    void setChecksNameLimitCooldownPriceItemsAndWorld() throws Exception {
        StandInServer server = new StandInServer();
        // Setting farm right after home is told to wait 6s, so the later sets each follow a wait.
        // create home fails as a duplicate, the console may not set, and naming Alex as owner
        // needs pw.admin.set. After home, farm and mine, the set of more is refused at the cap of
        // 3.
        expect(server.run("join Steve", "join Alex", "Steve: /pw set", "Steve: /pw set ab", "Steve: /pw set home",
                        "Steve: /pw set farm", "wait 110", "Steve: /pw create home", "console pw set x", "Steve: /pw set shop Alex",
                        "Steve: /pw set farm", "wait 110", "Steve: /pw set mine", "wait 110", "Steve: /pw set more"),
                "[Steve] [PlayerWarps] Wrong use, try: /pw set <name> [player|console|server]",
                "[Steve] [PlayerWarps] Warp names need at least 3 characters.",
                "[Steve] [PlayerWarps] Warp home has been set.",
                "[Steve] [PlayerWarps] Wait 6s before setting another warp.",
                "[Steve] [PlayerWarps] A warp with that name already exists.",
                "[console] [PlayerWarps] Only players can use this.",
                "[Steve] [PlayerWarps] You need the permission pw.admin.set for this. (needed to set a warp for someone else)",
                "[Steve] [PlayerWarps] Warp farm has been set.", "[Steve] [PlayerWarps] Warp mine has been set.",
                "[Steve] [PlayerWarps] You may not set more than 3 warps.");
        // Each edit replaces exact text of the generated config, indentation included, and if that
        // text is not found the file is left as it was.
        server.edit("config.yml", "      set-price: 0\n", "      set-price: 10\n      items:\n        material: DIAMOND\n        amount: 2\n");
        server.edit("config.yml", "blacklisted-names: []", "blacklisted-names: [bad]");
        server.edit("config.yml", "    cooldown: 5\n    disabled-worlds: []", "    cooldown: 5\n    disabled-worlds: [world_nether]");
        // Each attempt at alexhome first asks to confirm the price of 10, and a failed attempt
        // asks again. It fails without money, then with 15 but no diamonds, and with 3 diamonds it
        // sets and takes the items and 10. That leaves 5, so alexshop fails for want of 10. A name
        // containing bad and a set in world_nether are both refused.
        expect(server.run("join Alex", "Alex: /pw set badname", "tp Alex world_nether 0 64 0", "Alex: /pw set nether",
                        "tp Alex world 5 64 5", "Alex: /pw set alexhome", "Alex: /pw set alexhome", "money Alex 15",
                        "Alex: /pw set alexhome", "Alex: /pw set alexhome", "give Alex DIAMOND 3", "Alex: /pw set alexhome",
                        "Alex: /pw set alexhome", "wait 20", "wait 110", "give Alex DIAMOND 3", "Alex: /pw set alexshop",
                        "Alex: /pw set alexshop"),
                "[Alex] [PlayerWarps] The name badname is not allowed.",
                "[Alex] [PlayerWarps] Warps cannot be set in this world.",
                "[Alex] [PlayerWarps] Setting alexhome costs 10. Type the command again to confirm.",
                "[Alex] [PlayerWarps] You need 10 to set a warp.",
                "[Alex] [PlayerWarps] Setting alexhome costs 10. Type the command again to confirm.",
                "[Alex] [PlayerWarps] You do not have the items needed to set a warp.",
                "[Alex] [PlayerWarps] Setting alexhome costs 10. Type the command again to confirm.",
                "[Alex] [PlayerWarps] Warp alexhome has been set.",
                "[Alex] [PlayerWarps] The items for the warp have been taken.",
                "[Alex] [PlayerWarps] 10 has been taken for alexhome.",
                "[Alex] [PlayerWarps] Setting alexshop costs 10. Type the command again to confirm.",
                "[Alex] [PlayerWarps] You need 10 to set a warp.");
    }

    /**
     * With pwarp-only-use-names on, a warp takes the setter's name and a first argument names its
     * owner, so op Alex setting for Steve makes a warp named Alex that is listed among Steve's.
     */
    @Test
    void namesOnlyModeNamesTheWarpAfterTheSetterAndTakesTheOwnerAsFirstArgument() throws Exception {
        StandInServer server = new StandInServer();
        server.run();
        server.edit("config.yml", "pwarp-only-use-names: false", "pwarp-only-use-names: true");
        expect(server.run("join Steve", "join Alex", "Steve: /pw set", "Alex: /pw set Steve", "op Alex", "Alex: /pw set Steve",
                        "wait 25", "console pw list Steve"),
                "[Steve] [PlayerWarps] Warp Steve has been set.",
                "[Alex] [PlayerWarps] You need the permission pw.admin.set for this.",
                "[Alex] [PlayerWarps] Warp Alex has been set.",
                "[console] [PlayerWarps] Warps (page 1/1): Steve, Alex");
    }
}
