// Stand-in for PlaceholderAPI's static parser: replaces %identifier_params% through the registered expansions.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([^%]+)%");

    private PlaceholderAPI() {
    }

    /**
     * Replaces each %identifier_params% whose identifier is registered with the expansion's answer;
     * unknown placeholders and those the expansion answers with null stay as they are.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        PlaceholderAPIPlugin plugin = (PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            String body = matcher.group(1);
            int split = body.indexOf('_');
            String identifier = split == -1 ? body : body.substring(0, split);
            String params = split == -1 ? "" : body.substring(split + 1);
            PlaceholderExpansion expansion = plugin.getExpansions().get(identifier.toLowerCase(Locale.ROOT));
            // Calls onPlaceholderRequest directly; PlaceholderAPI goes through
            // onRequest(OfflinePlayer, String), which this stub's expansion class does not have.
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player == null ? null : player.getPlayer(), params);
            matcher.appendReplacement(builder, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    public static boolean containsPlaceholders(String text) {
        return text != null && PLACEHOLDER_PATTERN.matcher(text).find();
    }

    public static Pattern getPlaceholderPattern() {
        return PLACEHOLDER_PATTERN;
    }
}
