/*
 * Checks that the Discord add-on posts an embed to every configured webhook when a warp is set,
 * used and removed. A local HTTP server records each request's path and body in place of the real
 * service.
 */
package com.obsavex.playerwarps;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiscordAddonIT {

    @Test
    void setUseAndRemoveSendTheEmbedToEachWebhook() throws Exception {
        // Stands for Discord: webhook.api-url sends the requests here.
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/", exchange -> {
            // The handler runs on the HTTP server's threads, hence the synchronized list. The
            // space joins path and body.
            requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a 204 with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
        try {
            StandInServer server = new StandInServer().realTime().add("013_discord/target/discord-addon.jar", true).enable("warpdiscord");
            server.edit("expansions.yml", "urls: []", "urls: [\"https://discord.com/api/webhooks/1/a\", \"https://discord.com/api/webhooks/2/b\"]");
            // Points the add-on's API base URL at the local server, so the webhooks 1/a and 2/b
            // arrive there as paths.
            server.edit("expansions.yml", "\"https://discord.com\"", "\"http://127.0.0.1:" + discord.getAddress().getPort() + "\"");
            server.edit("expansions.yml", "tp:\n        enabled: false", "tp:\n        enabled: true");
            server.run("join Steve", "wait 100", "Steve: /pw set home", "tp Steve world 40 64 40", "Steve: /pw home", "wait 80",
                    "Steve: /pw remove home", "Steve: /pw remove home", "wait 40");
        } finally {
            // In finally, so the port is freed even when the run throws.
            discord.stop(0);
        }
        // Six is three events times two webhooks, so the second remove of home must add no
        // request.
        assertEquals(6, requests.size(), requests.toString());
        String all = String.join("\n", requests);
        // The trailing space marks where each path ends and the JSON body begins.
        for (String webhook : new String[]{"/api/v9/webhooks/1/a ", "/api/v9/webhooks/2/b "}) {
            assertTrue(all.contains(webhook + "{") && all.contains("\"title\":\"New warp: home\""), all);
        }
        assertTrue(all.contains("\"description\":\"Steve has set a new warp.\",\"fields\":[{\"inline\":true,\"name\":\"Owner\",\"value\":\"Steve\"}"), all);
        assertTrue(all.contains("\"title\":\"Steve teleported to home\""), all);
        assertTrue(all.contains("\"title\":\"Warp removed: home\""), all);
    }
}
