/*
 * Checks that three converter expansions import warps from other warp plug-ins at start. A first
 * run registers both players and places a [WELCOME] sign. The test then writes the other plug-ins'
 * data files and switches the converters on in expansions.yml. A second run shows the imported
 * warps in the menu and teleports to one of them.
 */
package com.obsavex.playerwarps;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ConvertersIT {

    /**
     * Builds the name-based UUID that Bukkit gives offline-mode players.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void warpsOfTheOtherPluginsAreImportedAtStart() throws Exception {
        StandInServer server = new StandInServer().add("stubs/playerwarp/target/playerwarp.jar", false)
                .add("stubs/welcomewarpsigns/target/welcomewarpsigns.jar", false).add("034_playerwarps/target/playerwarps-addon.jar", true)
                .add("036_pwarp/target/pwarp-addon.jar", true).add("048_wws/target/wws-addon.jar", true);
        server.run("join Steve", "join Alex", "wait 20", "sign Steve 5 64 5 [WELCOME]|||");
        Path plugins = server.folder.resolve("plugins");
        Files.createDirectories(plugins.resolve("PlayerWarp"));
        // After import, the disabled flag shows as a BARRIER item named "shop (locked)". Its owner
        // Alex still reaches its location, 12.5 64 -7.5.
        Files.writeString(plugins.resolve("PlayerWarp/data.yml"), "warps:\n  shop:\n    owner-id: " + uuid("Alex") + "\n"
                + "    loc: {==: org.bukkit.Location, world: world, x: 12.5, y: 64.0, z: -7.5, yaw: 0.0, pitch: 0.0}\n"
                + "    visits: 42\n    disabled: true\n    item: DIAMOND\n");
        Gson gson = new Gson();
        // guiItem and location are JSON strings nested inside the warp. The warp is in turn a
        // string under key "0", beside size 1, in warps.json.
        String farm = gson.toJson(Map.of("name", "farm", "guiItem", gson.toJson(Map.of("type", "WHEAT")), "owner", uuid("Steve").toString(),
                "lore", List.of("Fresh crops"), "visitors", 7, "location", gson.toJson(Map.of("world", "world", "x", -20.5, "y", 70, "z", 33.5))));
        Files.createDirectories(plugins.resolve("PWarp"));
        Files.writeString(plugins.resolve("PWarp/warps.json"), gson.toJson(Map.of("size", 1, "0", farm)));
        // The converters are switched from false to true by text replacement before the second
        // start.
        for (String converter : new String[]{"playerwarps", "pwarp", "welcomewarpsigns"})
            server.edit("expansions.yml", converter + ":\n    enabled: false", converter + ":\n    enabled: true");
        String out = server.run("wait 40", "join Alex", "Alex: /pw", "click Alex 10", "Alex: /pw shop", "wait 80");
        assertTrue(out.contains("=WHEAT \"farm\" (Owner: Steve / Category: all / Visits: 7 /"), out);
        assertTrue(out.contains("Fresh crops / Left-click"), out);
        // The sign warp takes its writer's name, Steve, and an ENDER_PEARL icon.
        assertTrue(out.contains("=ENDER_PEARL \"Steve\" (Owner: Steve /"), out);
        assertTrue(out.contains("=BARRIER \"shop (locked)\" (Owner: Alex /"), out);
        assertTrue(out.contains("[Alex] at world 12.5 64 -7.5"), out);
    }
}
