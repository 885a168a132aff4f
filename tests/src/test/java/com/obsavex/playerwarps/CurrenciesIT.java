/*
 * Shares one script, paysIn, across six currency host plug-ins and an item currency. Each row
 * names the host command that credits a player; the item case credits with a give step instead.
 */
package com.obsavex.playerwarps;

import com.obsavex.playerwarps.item.ItemCurrency;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static com.obsavex.playerwarps.StandInServer.expect;

/** Each currency takes the set price, the teleport price and the owner's payout in Vault's place. */
class CurrenciesIT {

    /** Steve (15) pays 10 to set home; Alex (0) may not set one; Alex (10) pays 10 to use home, to Steve, and has too little to set one; Steve (15) sets another. */
    private static void paysIn(StandInServer server, String key, String give) throws Exception {
        // Steve has 15 − 10 = 5 after setting home. Alex's 10 all goes on using home and is paid
        // to Steve, who is back at 5 + 10 = 15 to set farm. The set price prints as 10 and the use
        // price as 10.0, and both forms are expected.
        server.enable(key);
        // The leading spaces match the indentation in config.yml, so only this key's value changes
        // from 0 to 10.
        server.edit("config.yml", "      set-price: 0\n", "      set-price: 10\n");
        expect(server.run("join Steve", "join Alex", "perm Alex pw.warp.delay", "wait 20", String.format(give, "Steve", 15),
                        "Steve: /pw set home", "Steve: /pw set home", "Alex: /pw set alexhome", "Alex: /pw set alexhome",
                        "Steve: /pw cost set home 10", String.format(give, "Alex", 10), "Alex: /pw home", "Alex: /pw home", "wait 5",
                        "Alex: /pw set alexhome", "Alex: /pw set alexhome", "wait 110", "Steve: /pw set farm", "Steve: /pw set farm"),
                "[Steve] [PlayerWarps] Warp home has been set.", "[Steve] [PlayerWarps] 10 has been taken for home.",
                "[Alex] [PlayerWarps] You need 10 to set a warp.", "[Alex] [PlayerWarps] 10.0 has been taken for home.",
                "[Alex] [PlayerWarps] You need 10 to set a warp.", "[Steve] [PlayerWarps] Warp farm has been set.");
    }

    @ParameterizedTest
    @CsvSource({"beasttokens, 005_beasttoken, beasttoken", "coinsengine, 010_coinsengine, coinsengine", "ecobits, 015_ecobits, ecobits",
            "gemseconomy, 021_gemseconomy, gemseconomy", "rivalcredits, 038_rivalcredits, rivalcredits", "tokenmanager, 043_tokenmanager, tokenmanager"})
    void paysInTheHostsCurrency(String host, String folder, String key) throws Exception {
        // give expands to, for example, "console beasttokens Steve 15". The jar name follows the
        // key, as in 005_beasttoken/target/beasttoken-addon.jar.
        paysIn(new StandInServer().add("stubs/" + host + "/target/" + host + ".jar", false)
                .add(folder + "/target/" + key + "-addon.jar", true), key, "console " + host + " %s %d");
    }

    @Test
    void itemsHandedInByAnotherPlugin() throws Exception {
        // Here payment is in DIAMOND items, for example "give Steve DIAMOND 15".
        paysIn(new StandInServer().plugin(ItemHandingPlugin.class, ItemCurrency.class), "item", "give %s DIAMOND %d");
    }
}
