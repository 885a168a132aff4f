/*
 * Publishes player warps as icon markers on Pl3xMap web maps. onLoad registers one shared icon
 * image and gives every map world a warp layer, recording each layer with its world in providers.
 * The marker methods use that map to add, refresh or drop a warp's marker, but only in the layer
 * whose world name matches the warp's world. Markers are keyed by a UUID string made from the warp
 * ID, so the same warp always gets the same key. addNewWarps must run after onLoad: it places
 * markers for all warps once, when onLoad has set newSetup.
 */
package com.obsavex.playerwarps.pl3xmap;

import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.Warp;

import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.pl3x.map.core.Pl3xMap;
import net.pl3x.map.core.image.IconImage;
import net.pl3x.map.core.markers.Point;
import net.pl3x.map.core.markers.Vector;
import net.pl3x.map.core.markers.layer.SimpleLayer;
import net.pl3x.map.core.markers.marker.Icon;
import net.pl3x.map.core.markers.marker.Marker;
import net.pl3x.map.core.markers.option.Options;
import net.pl3x.map.core.markers.option.Tooltip;
import net.pl3x.map.core.world.World;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class Pl3xMapAddon extends WMapAddon {

    /**
     * Each warp layer owned by this addon, with the map world it belongs to; filled in onLoad and
     * read by every marker method.
     */
    private final HashMap<SimpleLayer, World> providers = new HashMap<>();
    /**
     * Name under which the icon image is registered and by which every marker refers to it.
     */
    private final String warpIconKey = "playerwarp_icon";

    @Override
    public boolean isEnabled() {
        final Plugin plugin = Bukkit.getPluginManager().getPlugin("Pl3xMap");
        try {
            // Checks that the Pl3xMap icon marker class can be loaded; any failure, including a
            // linkage error, disables the addon before the plugin or config is considered.
            Class.forName("net.pl3x.map.core.markers.marker.Icon");
        } catch (Throwable e) {
            return false;
        }
        return plugin != null && expansionConfig.getBoolean("addons.pl3xmap.enabled");
    }

    @Override
    public String getName() {
        return "Pl3xMap Addon";
    }

    @Override
    public void onLoad() {
        try {
            final String iconLink = expansionConfig.getString("addons.pl3xmap.icon-link");
            // The image format name is the text after the last dot of the link, so a link ending
            // in warp.png gives png; any read or registry error is printed and the layers are
            // still set up below.
            Pl3xMap.api().getIconRegistry().register(
                    new IconImage(warpIconKey, ImageIO.read(new URL(iconLink)), iconLink.substring(iconLink.lastIndexOf(".") + 1)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Pl3xMap.api().getWorldRegistry().entrySet().stream().map(x -> x.getValue()).forEach(mapWorld -> {
            final String key = "playerwarps-" + mapWorld.getName();
            // A layer already registered under this key is reused rather than registered twice,
            // and it still sets newSetup so addNewWarps fills it.
            if (mapWorld.getLayerRegistry().has(key)) {

                this.providers.put((SimpleLayer) mapWorld.getLayerRegistry().get(key), mapWorld);
                this.newSetup = true;
                return;
            }

            // The layer label is supplied lazily from the layer-name config entry.
            final SimpleLayer provider = new SimpleLayer(key, () -> expansionConfig.getString("addons.pl3xmap.layer-name"));
            provider.setShowControls(true);
            provider.setDefaultHidden(expansionConfig.getBoolean("addons.pl3xmap.default-hidden"));
            mapWorld.getLayerRegistry().register(provider);

            this.providers.put(provider, mapWorld);
            this.newSetup = true;
        });
    }

    @Override
    public void addMarker(final Warp playerWarp) {
        // Locked warps and warps with any whitelisted entry are never shown on the map.
        if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) return;

        final WLocation warpLocation = playerWarp.getWarpLocation();
        final Location location = warpLocation.getLocation();
        if (location == null) {
            return;
        }

        // Warp ID 5 gives key 00000000-0000-0000-0000-000000000005; removeMarker and updateMarker
        // derive the same key to find this marker.
        final String key = this.convertUUIDFromInt(playerWarp.getID());
        // Only x and z are used, so the warp's height is dropped; the icon size comes from the
        // config.
        final Icon marker = Marker.icon(key, Point.of(location.getX(), location.getZ()),
                warpIconKey, expansionConfig.getInt("addons.pl3xmap.icon-size"));

        marker.setAnchor(Vector.of(expansionConfig.getInt("addons.pl3xmap.icon-x"),
                expansionConfig.getInt("addons.pl3xmap.icon-z")));
        // The configured description lines go through the warp icon's replaceLore, have colour
        // codes stripped and are HTML-escaped one by one, then are joined with <br> so each shows
        // as its own tooltip line.
        final String tooltip = playerWarp.getWarpIcon().replaceLore(expansionConfig.
                        getStringList("addons.pl3xmap.description"), null).stream().map(ChatColor::stripColor)
                .map(Pl3xMapAddon::escapeHtml)
                .collect(Collectors.joining("<br>"));
        marker.setOptions(Options.builder().tooltip(new Tooltip(tooltip)));

        // The same marker object goes only into layers whose world name equals the name of the
        // warp's Bukkit world.
        this.providers.forEach((provider, world) -> {
            if (!world.getName().equals(warpLocation.getBukkitWorld().getName())) {
                return;
            }

            provider.addMarker(marker);
        });
        // With the marker now present in its layer, updateMarker takes its refresh branch and sets
        // the tooltip again.
        this.updateMarker(playerWarp);
    }

    @Override
    public void removeMarker(final Warp playerWarp) {
        final WLocation warpLocation = playerWarp.getWarpLocation();
        this.providers.forEach((provider, world) -> {
            // A warp whose Bukkit world is unavailable is skipped, and removal does nothing when
            // the layer holds no marker under this key.
            final org.bukkit.World bukkitWorld = warpLocation.getBukkitWorld();
            if (bukkitWorld == null || !world.getName().equals(bukkitWorld.getName())) {
                return;
            }

            final String key = this.convertUUIDFromInt(playerWarp.getID());
            if (!provider.hasMarker(key)) {
                return;
            }
            provider.removeMarker(key);
        });
    }

    @Override
    public void updateMarker(final Warp playerWarp) {
        final WLocation warpLocation = playerWarp.getWarpLocation();
        this.providers.forEach((provider, world) -> {
            final org.bukkit.World bukkitWorld = warpLocation.getBukkitWorld();
            if (bukkitWorld == null || !world.getName().equals(bukkitWorld.getName())) {
                return;
            }

            final String key = this.convertUUIDFromInt(playerWarp.getID());
            if (!provider.hasMarker(key)) {
                // A missing marker is created through addMarker, which itself refuses locked or
                // whitelisted warps, so this branch never shows them.
                this.addMarker(playerWarp);
                return;
            } else if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) {
                this.removeMarker(playerWarp);
                return;
            }

            // Only the entry whose ID equals this warp's key gets the rebuilt tooltip; its
            // position and icon stay as first placed.
            provider.registeredMarkers().forEach((id, value) -> {
                if (!id.equals(key)) return;
                final String tooltip = playerWarp.getWarpIcon().replaceLore(expansionConfig.
                                getStringList("addons.pl3xmap.description"), null).stream().map(ChatColor::stripColor)
                        .map(Pl3xMapAddon::escapeHtml)
                        .collect(Collectors.joining("<br>"));

                value.setOptions(Options.builder().tooltip(new Tooltip(tooltip)));
            });
        });
    }

    @Override
    public void addNewWarps() {
        // Runs only when onLoad set newSetup, then clears it so later calls do nothing until the
        // next load.
        if (!this.newSetup) return;

        this.api.getPlayerWarps(true).forEach(this::addMarker);
        this.newSetup = false;
    }

    /**
     * The warp ID fills the low 64 bits and the high bits are zero.
     */
    private String convertUUIDFromInt(final long id) {
        return new UUID(0, id).toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, so Tom's <b> becomes Tom&#39;s
     * &lt;b&gt;; null is returned as null.
     */
    private static String escapeHtml(final String text) {
        if (text == null) return null;
        final StringBuilder builder = new StringBuilder(text.length());
        for (final char c : text.toCharArray()) {
            switch (c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&#39;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
