/*
 * Resolves the "pw" placeholders. The resolver set in the constructor answers player and server
 * counts and lists directly. For per-warp keys it picks the warp by position, name or sponsor and
 * hands it to resolveWarpPlaceholder, which returns the requested field. checkCondition evaluates
 * a configuration section by expanding its placeholder and comparing the result with a configured
 * value. Unknown keys fall through to an empty string.
 */
package com.obsavex.playerwarps.placeholder;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WSponsor;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.integration.PlaceholderHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;

import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class WarpPlaceholders extends PlaceholderHook {

    public WarpPlaceholders() {
        this.author = "ExampleDev";
        this.identifier = "pw";
        this.version = "1.0.0";
        this.placeholderResolver = (player, identifier) -> {
            // Without a player there is no per-player data, so every key resolves to an empty
            // string.
            if (player == null) return "";
            WarpManager warpManager = WarpManager.getInstance();
            // The warp player is looked up for every key, including the server-wide ones.
            WPlayer warpPlayer = warpManager.getWarpPlayer(player.getUniqueId());
            switch (identifier) {
                case "player_warps":
                    return MessageUtils.format(warpPlayer.getUsedWarps());
                case "player_list":
                    String result = warpPlayer.getWarps(false).stream().map(Warp::getWarpName).collect(Collectors.joining(", "));
                    // An empty join means no warps were listed, so the configured lang.list-none
                    // text is shown instead.
                    return result.isEmpty() ? ConfigUtils.getString(ConfigUtils.getConfig(), "lang.list-none") : result;
                case "player_maxwarps":
                    return warpPlayer.getPrettyMaximumWarps();
                case "server_warps":
                    return MessageUtils.format(warpManager.getPlayerWarps(true).size());
                case "server_list":
                    String resul = warpManager.getPlayerWarps(false).stream().map(Warp::getWarpName).collect(Collectors.joining(", "));
                    return resul.isEmpty() ? ConfigUtils.getString(ConfigUtils.getConfig(), "lang.list-none") : resul;
                default: {
                    try {
                        // Per-warp keys have at least four underscore-separated parts. For
                        // example, warp_pos_3_name splits into warp, pos, 3 and name, and returns
                        // the name of the third warp.
                        if (identifier.split("_").length >= 4) {
                            String warpAt = identifier.split("_")[2];
                            if (identifier.startsWith("warp_pos")) {
                                // Positions are 1-based. A non-numeric or out-of-range index
                                // throws, and so does a null warp inside resolveWarpPlaceholder;
                                // the catch below swallows these and the key moves on to the
                                // category branch.
                                return resolveWarpPlaceholder(player, warpManager.getPlayerWarps(true).get(Integer.parseInt(warpAt) - 1), identifier);
                            } else if (identifier.startsWith("warp_name")) {
                                return resolveWarpPlaceholder(player, warpManager.getPlayerWarp(warpAt), identifier);
                            } else if (identifier.startsWith("warp_sponsor")) {
                                return resolveWarpPlaceholder(player, warpManager.getSponsorWarp(warpAt), identifier);
                            }
                        }
                    } catch (Throwable ignored) {}

                    try {
                        // Reached by any key the per-warp branch did not answer, and only
                        // server_warps_<category> is handled; server_warps_shops returns the warp
                        // count of the category named shops.
                        if (!identifier.startsWith("server_warps_") || identifier.split("_").length < 3) return "";
                        WCategory category = warpManager.getWarpCategory(identifier.split("_")[2]);
                        if (category == null) return "";
                        return MessageUtils.format(category.getWarps(true).size());
                    } catch (Exception ignored) {
                        return "";
                    }
                }
            }
        };
    }

    private String resolveWarpPlaceholder(Player player, Warp warp, String identifier) {
        WarpManager warpManager = WarpManager.getInstance();
        // The fourth underscore-separated part selects the field; the caller has already checked
        // that there are at least four parts.
        switch (identifier.split("_")[3]) {
            case "name":
                return warp.getWarpName();
            case "desc":
                return warp.getWarpDescription(true);
            case "owner":
                WPlayer owner = warp.getWarpPlayer();
                // A warp with no owning player is shown with the server owner's name.
                return owner == null ? warpManager.getServerOwner() : owner.getName();
            case "paid":
                return MessageUtils.format(warp.getPaid().size());
            case "isowner":
                WPlayer ownerCheck = warp.getWarpPlayer();
                // Answers "1" or "0" so that conditions can compare it; a warp with no owner never
                // counts as owned by the viewer.
                return ownerCheck == null ? "0" : (ownerCheck.getUUID().equals(player.getUniqueId()) ? "1" : "0");
            case "sponsortime":
                WSponsor sponsor = warp.getSponsorWarp();
                return sponsor == null ? ConfigUtils.getConfig().getString("n/a.no-warp") : MessageUtils.formatTime(sponsor.getTimeLeft(), false);
        }
        return "";
    }

    @Override
    public boolean checkCondition(ConfigurationSection section, Player player) {
        // A disabled condition always passes.
        if (!section.getBoolean("enabled"))
            return true;

        try {
            // The configured placeholder text is expanded for this player before it is compared.
            String placeholder = replacePlaceholders((OfflinePlayer) player, ConfigUtils.getString(section, "placeholder"));
            String condition = ConfigUtils.getString(section, "condition");
            String value = ConfigUtils.getString(section, "value");

            // "==" compares the text exactly, while ">" and "<" parse both sides as doubles: a
            // placeholder of 7 against a value of 5 passes ">". A non-numeric side throws and ends
            // in the catch, which logs and returns false, and any other operator also returns
            // false.
            switch (condition) {
                case "==":
                    return placeholder.equals(value);
                case ">":
                    return Double.parseDouble(placeholder) > Double.parseDouble(value);
                case "<":
                    return Double.parseDouble(placeholder) < Double.parseDouble(value);
            }
        } catch (Throwable ex) {
            MessageUtils.log(ex.getMessage());
            return false;
        }
        return false;
    }
}
