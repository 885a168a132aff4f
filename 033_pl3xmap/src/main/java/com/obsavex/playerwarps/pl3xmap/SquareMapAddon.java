/*
 * Publishes player warps as icon markers on squaremap web maps. onLoad registers the icon image
 * and makes sure each map world has a warp layer, kept in providers with its world. The marker
 * methods then act only on the layer whose world UUID equals the UUID of the warp's Bukkit world.
 * Markers are keyed by the warp ID as a decimal string. addNewWarps places all warps once, and
 * only when onLoad created at least one new layer.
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;

import xyz.jpenilla.squaremap.api.BukkitAdapter;
import xyz.jpenilla.squaremap.api.Key;
import xyz.jpenilla.squaremap.api.MapWorld;
import xyz.jpenilla.squaremap.api.Point;
import xyz.jpenilla.squaremap.api.SimpleLayerProvider;
import xyz.jpenilla.squaremap.api.SquaremapProvider;
import xyz.jpenilla.squaremap.api.marker.Icon;
import xyz.jpenilla.squaremap.api.marker.Marker;
import xyz.jpenilla.squaremap.api.marker.MarkerOptions;

public class SquareMapAddon extends WMapAddon {

    /**
     * Layers owned by this addon mapped to their map worlds; filled in onLoad and read by every
     * marker method.
     */
    private final HashMap<SimpleLayerProvider, MapWorld> providers = new HashMap<>();
    private final Key warpIconKey = Key.of("playerwarp_icon");

    @Override
    public boolean isEnabled() {
        // Enabled only when squaremap is installed and the addons.pl3xmap.enabled flag is set; all
        // settings here are read from the addons.pl3xmap section.
        return Bukkit.getPluginManager().getPlugin("squaremap") != null && expansionConfig.getBoolean("addons.pl3xmap.enabled");
    }

    @Override
    public String getName() {
        return "SquareMap Addon";
    }

    @Override
    public void onLoad() {
        try {
            // Errors while loading the icon are printed, so the layers are still created when the
            // image cannot be read.
            SquaremapProvider.get().iconRegistry().register(this.warpIconKey, ImageIO.read(
                    new URL(this.expansionConfig.getString("addons.pl3xmap.icon-link"))));
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        SquaremapProvider.get().mapWorlds().forEach(mapWorld -> {
            final Key key = Key.of("playerwarps-" + this.bukkitWorldUUID(mapWorld));
            // An existing layer is reused without setting newSetup, so addNewWarps fills layers
            // only when at least one layer was newly created here.
            if (mapWorld.layerRegistry().hasEntry(key)) {

                this.providers.put((SimpleLayerProvider) mapWorld.layerRegistry().get(key), mapWorld);
                return;
            }

            // The layer label and default visibility come from the config; layer controls are
            // always shown.
            final SimpleLayerProvider provider = SimpleLayerProvider.builder(
                            expansionConfig.getString("addons.pl3xmap.layer-name")).showControls(true)
                    .defaultHidden(expansionConfig.getBoolean("addons.pl3xmap.default-hidden")).build();
            mapWorld.layerRegistry().register(key, provider);

            this.providers.put(provider, mapWorld);
            this.newSetup = true;
        });
    }

    @Override
    public void addMarker(final Warp playerWarp) {
        // Locked warps and warps with any whitelisted entry get no marker.
        if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) return;

        final WLocation warpLocation = playerWarp.getWarpLocation();
        final Location location = warpLocation.getLocation();
        if (location == null) {
            return;
        }

        // The marker sits at the warp's x and z, so its height is dropped; the icon size comes
        // from the config.
        final Icon marker = Marker.icon(Point.point(location.getX(), location.getZ()),
                this.warpIconKey, expansionConfig.getInt("addons.pl3xmap.icon-size"));

        marker.anchor(Point.of(expansionConfig.getInt("addons.pl3xmap.icon-x"),
                expansionConfig.getInt("addons.pl3xmap.icon-z")));
        // Colours are stripped and each line is escaped before the lines are joined with line
        // breaks, so lore text cannot add markup.
        final String tooltip = playerWarp.getWarpIcon().replaceLore(expansionConfig.
                        getStringList("addons.pl3xmap.description"), null).stream().map(ChatColor::stripColor)
                .map(SquareMapAddon::escapeHtml)
                .collect(Collectors.joining("<br>"));
        // The same tooltip text is shown both on hover and on click.
        marker.markerOptions(MarkerOptions.builder().hoverTooltip(tooltip)
                .clickTooltip(tooltip));

        this.providers.forEach((provider, world) -> {
            // Worlds are matched by Bukkit world UUID, not by name.
            if (!this.bukkitWorldUUID(world).equals(warpLocation.getBukkitWorld().getUID())) {
                return;
            }

            // Warp ID 42 gives marker key 42, which removeMarker and updateMarker rebuild the same
            // way to find this marker.
            provider.addMarker(Key.of(String.valueOf(playerWarp.getID())), marker);
        });
        // With the marker now in its layer, updateMarker takes its refresh branch and sets the
        // tooltips again.
        this.updateMarker(playerWarp);
    }

    @Override
    public void removeMarker(final Warp playerWarp) {
        final WLocation warpLocation = playerWarp.getWarpLocation();
        this.providers.forEach((provider, world) -> {
            // Nothing is removed when the warp's world is unavailable or the layer holds no marker
            // under this key.
            final org.bukkit.World bukkitWorld = warpLocation.getBukkitWorld();
            if (bukkitWorld == null || !this.bukkitWorldUUID(world).equals(bukkitWorld.getUID())) {
                return;
            }

            final Key key = Key.of(String.valueOf(playerWarp.getID()));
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
            if (bukkitWorld == null || !this.bukkitWorldUUID(world).equals(bukkitWorld.getUID())) {
                return;
            }

            final Key key = Key.of(String.valueOf(playerWarp.getID()));
            // A missing marker goes through addMarker, which skips locked or whitelisted warps, so
            // this branch never shows them.
            if (!provider.hasMarker(key)) {
                this.addMarker(playerWarp);
                return;
            } else if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) {
                this.removeMarker(playerWarp);
                return;
            }

            // Only the matching entry's options are replaced, so the tooltip text changes while
            // position and icon stay as first placed.
            provider.registeredMarkers().forEach((id, value) -> {
                if (!id.equals(key)) return;
                final String tooltip = playerWarp.getWarpIcon().replaceLore(expansionConfig.
                                getStringList("addons.pl3xmap.description"), null).stream().map(ChatColor::stripColor)
                        .map(SquareMapAddon::escapeHtml)
                        .collect(Collectors.joining("<br>"));
                value.markerOptions(MarkerOptions.builder().hoverTooltip(tooltip).clickTooltip(tooltip));
            });
        });
    }

    @Override
    public void addNewWarps() {
        // Does nothing unless onLoad created a new layer; the flag is cleared after one full pass
        // over the warps.
        if (!this.newSetup) return;

        this.api.getPlayerWarps(true).forEach(this::addMarker);
        this.newSetup = false;
    }

    /**
     * Resolves the Bukkit world behind a squaremap world; its UUID is used both in layer keys and
     * to match warps to layers.
     */
    public UUID bukkitWorldUUID(final MapWorld map) {
        return BukkitAdapter.bukkitWorld(map).getUID();
    }

    /**
     * Replaces &, <, >, double quotes and single quotes with HTML entities, so a&b becomes
     * a&amp;b; null is returned unchanged.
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
