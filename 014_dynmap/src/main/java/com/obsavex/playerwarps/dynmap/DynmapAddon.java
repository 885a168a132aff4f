/*
 * Mirrors player warps onto a Dynmap layer as map markers, one per warp, keyed by the warp ID as a
 * string. onLoad must run first: it gets the marker API and either reuses the saved marker set or
 * creates it, setting newSetup so that addNewWarps fills a fresh set once. addMarker and
 * updateMarker call each other: adding creates the marker and then fills its popup through update,
 * while update adds a missing marker or removes one whose warp is hidden.
 */
package com.obsavex.playerwarps.dynmap;

import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerAPI;
import org.dynmap.markers.MarkerSet;

import java.util.List;

public class DynmapAddon extends WMapAddon {

    private MarkerAPI markerAPI;
    private MarkerSet markerSet;

    @Override
    public boolean isEnabled() {
        // Requires both the dynmap plugin being loaded and the config flag, since onLoad casts
        // that plugin to DynmapAPI.
        return Bukkit.getPluginManager().getPlugin("dynmap") != null && expansionConfig.getBoolean("addons.dynmap.enabled");
    }

    @Override
    public String getName() {
        return "Dynmap Addon";
    }

    @Override
    public void onLoad() {
        this.markerAPI = ((DynmapAPI) Bukkit.getPluginManager().getPlugin("dynmap")).getMarkerAPI();
        String marker = "com-obsavex-playerwarps";
        this.markerSet = markerAPI.getMarkerSet(marker);
        // No set under this ID means none was saved yet, so it is created as persistent (the last
        // argument, true), and newSetup marks it as empty.
        if (this.markerSet == null) {
            this.markerSet = markerAPI.createMarkerSet(marker, expansionConfig.getString("addons.dynmap.layer-name"), null, true);
            this.newSetup = true;
        }
    }

    @Override
    public void addMarker(Warp playerWarp) {
        // Locked warps and warps with any whitelist entry are kept off the map.
        if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) {
            return;
        }
        WLocation warpLocation = playerWarp.getWarpLocation();
        // The ID string is the same key that findMarker uses later; the final true makes the
        // marker persistent.
        this.markerSet.createMarker(String.valueOf(playerWarp.getID()), escapeHtml(playerWarp.getWarpName()), warpLocation.getWorld(), warpLocation.getX(), warpLocation.getY(), warpLocation.getZ(), this.markerAPI.getMarkerIcon(expansionConfig.getString("addons.dynmap.marker-icon")), true);
        // Sets the description, label and location on the marker that was just created.
        this.updateMarker(playerWarp);
    }

    @Override
    public void removeMarker(Warp playerWarp) {
        Marker marker = this.markerSet.findMarker(String.valueOf(playerWarp.getID()));
        if (marker == null) return;
        marker.deleteMarker();
    }

    @Override
    public void updateMarker(Warp playerWarp) {
        Marker marker = this.markerSet.findMarker(String.valueOf(playerWarp.getID()));
        // A warp without a marker is sent to addMarker, which calls back here once the marker
        // exists.
        if (marker == null) {
            this.addMarker(playerWarp);
            return;
        }

        // A warp that has since become locked or whitelisted loses its marker.
        if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) {
            this.removeMarker(playerWarp);
            return;
        }

        StringBuilder sb = new StringBuilder(
                "<div class=\"regioninfo\"><center>" +
                        "<div class=\"infowindow\">" +
                        "<span style=\"font-weight:bold;\">" + escapeHtml(playerWarp.getWarpName()) + "</span><br/>");

        List<String> lore = playerWarp.getWarpIcon().replaceLore(expansionConfig.getStringList("addons.dynmap.description"), null);
        for (String l: lore) {
            // Color codes are stripped before escaping, so the popup shows plain text.
            sb.append("<span>").append(escapeHtml(ChatColor.stripColor(l))).append("</span><br/>");
        }

        // Shows the owner's avatar from the minotar service, using "CONSOLE" when the warp has no
        // player.
        sb.append("<img src='https://minotar.net/helm/").append(playerWarp.getWarpPlayer() == null ? "CONSOLE" : playerWarp.getWarpPlayer().getName()).append("/20'/><br/>");
        sb.append("</div></center></div>");

        marker.setDescription(sb.toString());
        marker.setLabel(playerWarp.getWarpName());
        WLocation warpLocation = playerWarp.getWarpLocation();
        marker.setLocation(warpLocation.getWorld(), warpLocation.getX(), warpLocation.getY(), warpLocation.getZ());
    }

    @Override
    public void addNewWarps() {
        if (!this.newSetup) return;

        // Each warp goes through addMarker, so hidden warps are skipped; clearing the flag keeps a
        // later call from filling the set again.
        this.api.getPlayerWarps(true).forEach(this::addMarker);
        this.newSetup = false;
    }

    // Warp names and descriptions are player-chosen, so they are escaped before going into marker HTML.
    private static String escapeHtml(String text) {
        if (text == null) return null;
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not escaped again; for example "<" must end as "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

}
