package com.obsavex.playerwarps;

import com.obsavex.playerwarps.item.ItemCurrency;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static com.obsavex.playerwarps.StandInServer.expect;

/** Each currency takes the set price, the teleport price and the owner's payout in Vault's place. */
class CurrenciesIT {

    /** Steve (15) pays 10 to set home; Alex (0) may not set one; Alex (10) pays 10 to use home, to Steve, and has too little to set one; Steve (15) sets another. */
    private static void paysIn(StandInServer server, String key, String give) throws Exception {
        server.run();
        server.edit("expansions.yml", key + ":\n    enabled: false", key + ":\n    enabled: true");
        server.edit("config.yml", "      set-price: 0\n", "      set-price: 10\n");
        expect(server.run("join Steve", "join Alex", "perm Alex pw.warp.delay", "wait 20", String.format(give, "Steve", 15),
                        "Steve: /pw set home", "Steve: /pw set home", "Alex: /pw set alexhome", "Alex: /pw set alexhome",
                        "Steve: /pw cost set home 10", String.format(give, "Alex", 10), "Alex: /pw home", "Alex: /pw home", "wait 5",
                        "Alex: /pw set alexhome", "Alex: /pw set alexhome", "wait 110", "Steve: /pw set farm", "Steve: /pw set farm"),
                "[Steve] [PlayerWarps] Warp home has been set.", "[Steve] [PlayerWarps] 10 has been taken for home.",
                "[Alex] [PlayerWarps] You need 10 to set a warp.", "[Alex] [PlayerWarps] 10.0 has been taken for home.",
                "[Alex] [PlayerWarps] You need 10 to set a warp.", "[Steve] [PlayerWarps] Warp farm has been set.");
    }

    private static void paysIn(String host, String folder, String key) throws Exception {
        paysIn(new StandInServer().add("stubs/" + host + "/target/" + host + ".jar", false)
                .add(folder + "/target/" + key + "-addon.jar", true), key, "console " + host + " %s %d");
    }

    @Test
    void beastTokens() throws Exception {
        paysIn("beasttokens", "005_beasttoken", "beasttoken");
    }

    @Test
    void coinsEngine() throws Exception {
        paysIn("coinsengine", "010_coinsengine", "coinsengine");
    }

    @Test
    void ecoBits() throws Exception {
        paysIn("ecobits", "015_ecobits", "ecobits");
    }

    @Test
    void gemsEconomy() throws Exception {
        paysIn("gemseconomy", "021_gemseconomy", "gemseconomy");
    }

    @Test
    void rivalCredits() throws Exception {
        paysIn("rivalcredits", "038_rivalcredits", "rivalcredits");
    }

    @Test
    void tokenManager() throws Exception {
        paysIn("tokenmanager", "043_tokenmanager", "tokenmanager");
    }

    @Test
    void itemsHandedInByAnotherPlugin() throws Exception {
        StandInServer server = new StandInServer();
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(server.folder.resolve("plugins/itemcurrency.jar")))) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            jar.write("name: ItemPayer\nmain: com.obsavex.playerwarps.ItemHandingPlugin\nversion: 1.0\ndepend: [PlayerWarps]\n".getBytes());
            for (Class<?> type : new Class<?>[]{ItemHandingPlugin.class, ItemCurrency.class}) {
                jar.putNextEntry(new JarEntry(type.getName().replace('.', '/') + ".class"));
                type.getResourceAsStream(type.getName().substring(type.getName().lastIndexOf('.') + 1) + ".class").transferTo(jar);
            }
        }
        paysIn(server, "item", "give %s DIAMOND %d");
    }
}
