/*
 * Runs MapAddonRun for Pl3xMap and for squaremap with the add-on's icon URL pointed at a local
 * HTTP server. The three marker printouts must show home and spot at their points, then beta
 * without alpha, then no sized icon marker.
 */
package com.obsavex.playerwarps;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Both add-ons of 033: Pl3xMap's and squaremap's, each with the icon served from this machine. */
class Pl3xMapAddonIT {

    @ParameterizedTest
    @ValueSource(strings = {"pl3xmap", "squaremap"})
    void publicWarpsAreMarked(String host) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 16 by 16 ARGB image, encoded as PNG in memory, serves as the icon; its size is
        // what the size 16 and 16x16 checks read back.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, read back below for the icon URL.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", exchange -> {
            // Every path gets the same PNG with its exact length.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        icons.start();
        try {
            StandInServer server = MapAddonRun.withTwoWarps(host, "033_pl3xmap");
            server.edit("expansions.yml", "http://127.0.0.1:8000/", "http://127.0.0.1:" + icons.getAddress().getPort() + "/");
            String[] markers = MapAddonRun.markers(server, host);
            assertTrue(markers[0].contains("playerwarp_icon size 16 at Point[x=0.5, z=0.5]") && markers[0].contains("=home")
                    && markers[0].contains("at Point[x=40.0, z=40.0]") && markers[0].contains("=spot"), markers[0]);
            assertTrue(markers[1].contains("=beta") && !markers[1].contains("alpha") && markers[1].contains("playerwarp_icon 16x16"), markers[1]);
            assertFalse(markers[2].contains("playerwarp_icon size"), markers[2]);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            icons.stop(0);
        }
    }
}
