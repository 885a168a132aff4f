/*
 * Supplies the resolver and metadata for the "pw" placeholder expansion. The resolver that
 * PlaceholderApiHook calls for each request tries fixed player and server counts first, then list
 * and single-warp patterns, then per-category counts. Warps in lists and single-warp patterns are
 * rendered through formatWarp from their icon's placeholders. checkCondition resolves a configured
 * placeholder through setPlaceholders and compares the result.
 */
package com.obsavex.playerwarps.integration;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.integration.hook.PlaceholderApiHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpIconImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PlaceholderBuilder extends PlaceholderApiHook {

    public PlaceholderBuilder() {
        this.author = "Olzie";
        this.identifier = "pw";
        this.version = "1.0.0";
        // The warp player is null when no player is given, so player counts fall back to "0".
        this.resolver = (player, placeholder) -> {
            PlayerWarpsImpl warps = PlayerWarpsImpl.getInstance();
            WPlayer warpPlayer = player == null ? null : warps.getWarpPlayer(player.getUniqueId());
            switch (placeholder) {
                case "player_warps":
                    return warpPlayer == null ? "0" : MessageSender.formatNumber(warpPlayer.getUsedWarps());
                case "player_available":
                    // -1 marks a missing player so the ternary yields "0"; Long.MAX_VALUE is shown
                    // through getPrettyMaximumWarps rather than subtracted. Example: maximum 5 and
                    // 2 used gives "3".
                    long maximumWarps = warpPlayer == null ? -1 : warpPlayer.getMaximumWarps();
                    return maximumWarps < 0 ? "0" : maximumWarps == Long.MAX_VALUE ? 
                    warpPlayer.getPrettyMaximumWarps() : MessageSender.formatNumber(maximumWarps - warpPlayer.getUsedWarps());
                case "player_maxwarps":
                    return warpPlayer == null ? "0" : warpPlayer.getPrettyMaximumWarps();
                case "server_warps":
                    return MessageSender.formatNumber(warps.getPlayerWarps(true).size());
            }
            // Any failure here (too few parts, bad index, null warp or warp player) is swallowed,
            // so the request falls through to the category check.
            try {
                if (placeholder.startsWith("server_list")) {
                    // Example: "server_list_locked_name" has "locked" at index 2, which starts
                    // with "lock", so true is passed; the limit-4 split keeps "name" as the
                    // format, with any further underscores intact.
                    boolean icon = placeholder.split("_")[2].startsWith("lock");
                    return formatWarpList(player, warps.getPlayerWarps(icon), placeholder.split("_", 4)[3]);
                } else if (placeholder.startsWith("player_list")) {
                    boolean icon = placeholder.split("_")[2].startsWith("lock");
                    return formatWarpList(player, warpPlayer.getWarps(icon), placeholder.split("_", 4)[3]);
                } else if (placeholder.split("_").length >= 4) {
                    String key = placeholder.split("_")[2];
                    String name = placeholder.split("_", 4)[3];
                    // For warp_pos the key is one-based, so "1" picks element 0 of
                    // getPlayerWarps(true); warp_name and warp_sponsor look the key up by name.
                    if (placeholder.startsWith("warp_pos")) 
                        return formatWarp(player, warps.getPlayerWarps(true).get(Integer.parseInt(key) - 1), name);
                    else if (placeholder.startsWith("warp_name"))
                        return formatWarp(player, warps.getPlayerWarp(key), name);
                    else if (placeholder.startsWith("warp_sponsor"))
                        return formatWarp(player, warps.getSponsorWarp(key), name);
                }
            } catch (Throwable ignored) {}
            // Reached only when nothing above returned. Example: "server_warps_shops" counts the
            // warps in category "shops" for this player; unknown categories and other patterns
            // give an empty string.
            try {
                if (!placeholder.startsWith("server_warps_") || placeholder.split("_").length < 3) return "";
                WCategory category = warps.getWarpCategory(placeholder.split("_")[2]);
                if (category == null) return "";
                return MessageSender.formatNumber(category.getWarps(true, player).size());
            } catch (Exception ex) {
                return "";
            }
        };
    }

    /**
     * Joins each warp's rendering with ", "; an empty list gives the lang.placeholder-none text
     * from the player's language config instead.
     */
    private String formatWarpList(Player player, List<Warp> warps, String format) {
        String placeholders = warps.stream().map(warp -> formatWarp(player, warp, format)).collect(Collectors.joining(", "));
        return placeholders.isEmpty() ? ConfigUtils.getString(ConfigUtils.getLanguageConfig(player), "lang.placeholder-none") : placeholders;
    }

    /**
     * The format is wrapped in brackets, so it reaches replacePlaceholders as a token like
     * "[name]". [isowner] becomes 1 only when the player's UUID matches the warp's. Any brackets
     * still left are stripped.
     */
    private String formatWarp(Player player, Warp warp, String format) {
        return ((WarpIconImpl) warp.getWarpIcon()).replacePlaceholders('[' + format + ']')
                .replace("[isowner]", (player != null && player.getUniqueId().equals(warp.getUUID()) ? "1" : "0")).replaceAll("\\[|]", "");
    }

    /**
     * A disabled section passes. Otherwise ==, > and < are supported. Numeric operators parse both
     * sides as doubles, e.g. "12" > "10" is true. An unknown operator returns false, and a parse
     * error is logged and also returns false.
     */
    public boolean checkCondition(ConfigurationSection section, Player player) {
        if (!section.getBoolean("enabled")) return true;
        try {
            String placeholder = this.setPlaceholders(player, ConfigUtils.getString(section, "placeholder"));
            String condition = ConfigUtils.getString(section, "condition");
            String check = ConfigUtils.getString(section, "value");
            switch (condition) {
                case "==":
                    return placeholder.equals(check);
                case ">":
                    return Double.parseDouble(placeholder) > Double.parseDouble(check);
                case "<":
                    return Double.parseDouble(placeholder) < Double.parseDouble(check);
                default:
                    return false;
            }
        } catch (Throwable ex) {
            MessageSender.log(ex.getMessage());
        }
        return false;
    }
}
