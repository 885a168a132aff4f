/*
 * Translates "&" colour codes to Bukkit's section-sign form, or removes them.
 */
package com.obsavex.playerwarps.utils.color;

import org.bukkit.ChatColor;

/**
 * Translates the "&" colour codes of config texts.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String color(String text) {
        return colorize(text);
    }

    public static String strip(String text) {
        // stripColor only knows section-sign codes, hence translating first.
        return ChatColor.stripColor(colorize(text));
    }
}
