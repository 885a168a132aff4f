package com.obsavex.playerwarps.utils;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.action.TagType;
import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.integration.hook.PlaceholderApiHook;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Sends messages, runs action lines and writes to the plug-in log.
 */
public final class MessageSender {

    private MessageSender() {
    }

    /**
     * Replaces %prefix% with lang.prefix of the receiver's language and translates "&" colours.
     * An empty message is not sent.
     */
    public static void sendMessage(CommandSender sender, String message) {
        if (message.isEmpty()) return;
        sender.sendMessage(ColorUtils.colorize(message.replace("%prefix%", ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.prefix"))));
    }

    public static void send(CommandSender sender, String message) {
        sendMessage(sender, message);
    }

    /**
     * Sends to the console.
     */
    public static void sendMessage(String message) {
        sendMessage(Bukkit.getConsoleSender(), message);
    }

    public static void sendMessage(CommandSender sender, String message, PlaceholderBuilder placeholders) {
        sendMessage(sender, placeholders.replace(message));
    }

    public static void sendPlaceholderMessage(CommandSender sender, String message, PlaceholderBuilder placeholders) {
        sendMessage(sender, message, placeholders);
    }

    /**
     * Runs one action line such as "[message] Hi" through TagType. The player may be null for
     * lines that need none.
     */
    public static void runCommand(Player player, String line) {
        TagType.dispatch(player, line);
    }

    public static void runCommand(Player player, String line, UnaryOperator<String> transform) {
        runCommand(player, transform.apply(line));
    }

    public static void runAction(Player player, String line) {
        runCommand(player, line);
    }

    public static void log(String message) {
        PlayerWarpsPlugin.getInstance().getLogger().info(message);
    }

    /**
     * Logged only while settings.debug is at least the given level.
     */
    public static void log(String message, LogLevel level) {
        if (ConfigUtils.debugMode == null || ConfigUtils.debugMode.compareTo(level) < 0) return;
        log(message);
    }

    public static void debug(String message) {
        log(message, LogLevel.DEBUG);
    }

    public static void warn(String message) {
        PlayerWarpsPlugin.getInstance().getLogger().warning(message);
    }

    public static String formatNumber(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    /**
     * Formats a span of milliseconds, e.g. "1d 2h 3m 4s" in the short form or "1 day, 2 hours, 3
     * minutes, 4 seconds" in the long form. Zero parts are left out.
     */
    public static String formatTime(long millis, boolean shortForm) {
        long seconds = Math.max(0, TimeUnit.MILLISECONDS.toSeconds(millis));
        long[] values = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
        String[] units = shortForm ? new String[]{"d", "h", "m", "s"} : new String[]{" day", " hour", " minute", " second"};
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 0 && !(i == 3 && parts.isEmpty())) continue;
            parts.add(values[i] + units[i] + (shortForm || values[i] == 1 ? "" : "s"));
        }
        return String.join(shortForm ? " " : ", ", parts);
    }

    /**
     * Formats a point in time with settings.date-format, with the time of day added when
     * withTime is true.
     */
    public static String formatDate(long millis, boolean withTime) {
        String pattern = ConfigUtils.getConfig().getString("settings.date-format", "dd/MM/yyy");
        return new SimpleDateFormat(withTime ? pattern + " HH:mm:ss" : pattern).format(new Date(millis));
    }

    /**
     * Resolves PlaceholderAPI placeholders for the sender, %prefix% and colours.
     */
    public static String formatMessage(CommandSender sender, String message) {
        return ColorUtils.colorize(new PlaceholderApiHook().parseForSender(sender, message)
                .replace("%prefix%", ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.prefix")));
    }

    /**
     * Wraps text at the section's characters-per-line (wrap-long-words also splits long words).
     * The lines are joined by "\n", and each new line starts with the colour the text had before
     * [desc] in line, then split-prefix. colorize(List) splits the lines later.
     */
    public static String formatDescription(String text, ConfigurationSection section, String line) {
        int length = section.getInt("characters-per-line", -1);
        if (length <= 0) return text;
        String before = line.contains("[desc]") ? line.substring(0, line.indexOf("[desc]")) : line;
        String newLine = "\n" + ChatColor.getLastColors(before) + ColorUtils.colorize(section.getString("split-prefix", ""));
        return WordUtils.wrap(text, length, newLine, section.getBoolean("wrap-long-words"));
    }

    /**
     * Colours every line and splits lines that hold "\n" into several.
     */
    public static List<String> colorize(List<String> lines) {
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            result.addAll(Arrays.asList(ColorUtils.colorize(line).split("\n")));
        }
        return result;
    }

    /**
     * Splits a ", "-joined list. Null or empty gives an empty list; the list may be changed.
     */
    public static List<String> splitList(String text) {
        if (text == null || text.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(text.split(", ")));
    }

    /**
     * Computes the value off the main thread and hands it to the callback on that same thread.
     */
    public static <T> void callAsync(Callable<T> callable, Consumer<T> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(PlayerWarpsPlugin.getInstance(), () -> {
            try {
                callback.accept(callable.call());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Orders two warps by the sort type, or by the plug-in's sort type when it is null.
     */
    public static int compareWarps(Warp first, Warp second, WarpSortType sortType) {
        if (sortType == null) sortType = PlayerWarpsAPI.getInstance().getWarpSortType();
        switch (sortType) {
            case ALPHABETICAL:
                return first.getWarpName().compareToIgnoreCase(second.getWarpName());
            case HIGHEST_VISITS:
                return Integer.compare(second.getWarpVisit().getWarpVisits(), first.getWarpVisit().getWarpVisits());
            case LOWEST_VISITS:
                return Integer.compare(first.getWarpVisit().getWarpVisits(), second.getWarpVisit().getWarpVisits());
            case NEWEST_DATE:
                return Long.compare(second.getWarpDate(), first.getWarpDate());
            case RATES:
                return Integer.compare(second.getWarpRate().getPlayersRatedAmount(), first.getWarpRate().getPlayersRatedAmount());
            case RATES_AVERAGE:
                return Double.compare(second.getWarpRate().getRateAverage(), first.getWarpRate().getRateAverage());
            case PURGED_HIGHEST_VISITS:
                return Integer.compare(second.getWarpVisit().getPurgedWarpVisits(), first.getWarpVisit().getPurgedWarpVisits());
            case PURGED_LOWEST_VISITS:
                return Integer.compare(first.getWarpVisit().getPurgedWarpVisits(), second.getWarpVisit().getPurgedWarpVisits());
            case RANDOM:
                return Long.compare(first.getRandomSort(), second.getRandomSort());
            default:
                return Long.compare(first.getWarpDate(), second.getWarpDate());
        }
    }
}
