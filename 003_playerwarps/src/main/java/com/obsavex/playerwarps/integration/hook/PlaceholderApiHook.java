/*
 * Bridges to PlaceholderAPI. Subclasses set author, identifier, version and resolver, and register
 * builds an expansion that answers requests through the resolver and colours the result. The
 * helper methods call PlaceholderAPI only when it is installed. Otherwise they return the text
 * unchanged, or false.
 */
package com.obsavex.playerwarps.integration.hook;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.integration.AbstractHook;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.function.BiFunction;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderApiHook extends AbstractHook {

    protected String author;
    protected String identifier;
    protected String version;
    /**
     * Called with the requesting player, which may be null, and the text after the identifier; it
     * must be set before register.
     */
    protected BiFunction<Player, String, String> resolver;

    public PlaceholderApiHook() {
        // Neither plugin nor service is kept; register fetches the plugin instance directly.
        super(null, null);
    }

    @Override
    public boolean isPresent() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    @Override
    public boolean isSupported() {
        return this.isPresent();
    }

    @Override
    public void register() {
        // Without PlaceholderAPI installed, nothing is registered.
        if (!this.isPresent() || !this.isSupported()) return;
        MessageSender.log("Found PlaceholderAPI integrating support...");
        // The expansion is created and registered in a main-thread task. persist returning true
        // keeps it registered across PlaceholderAPI reloads.
        Bukkit.getScheduler().runTask(PlayerWarpsPlugin.getInstance(), () -> new PlaceholderExpansion() {

            @Override
            public @NotNull String getIdentifier() {
                return identifier;
            }

            @Override
            public @NotNull String getAuthor() {
                return author;
            }

            @Override
            public @NotNull String getVersion() {
                return version;
            }

            @Override
            public boolean persist() {
                return true;
            }

            @Override
            public String onPlaceholderRequest(Player player, @NotNull String params) {
                // The resolver's output is passed through ColorUtils.color before PlaceholderAPI
                // inserts it.
                return ColorUtils.color(resolver.apply(player, params));
            }
        }.register());
    }

    /**
     * Parse text with placeholders for a specified CommandSender
     *
     * @param sender The CommandSender
     * @param text The text to parse
     * @return The parsed text
     */
    public String parseForSender(CommandSender sender, String text) {
        // Non-player senders, such as the console, get the text back unparsed.
        return (sender instanceof Player) ? this.setPlaceholders((Player) sender, text) : text;
    }

    /**
     * @param player the player
     * @param text the text
     * @return the text after processing
     */
    public String setPlaceholders(OfflinePlayer player, String text) {
        // Guarding here lets callers use this hook even when PlaceholderAPI is absent.
        if (!this.isPresent()) return text;
        return PlaceholderAPI.setPlaceholders(player, text);
    }

    /**
     * @param text the text
     * @return whether the text contains placeholders
     */
    public boolean containsPlaceholders(String text) {
        if (!this.isPresent()) return false;
        return PlaceholderAPI.containsPlaceholders(text);
    }

    /**
     * @param text the text
     * @return the text without possible placeholders
     */
    public String stripPlaceholders(String text) {
        if (!this.isPresent() || text == null) return text;
        // Removes every match of PlaceholderAPI's placeholder pattern; null text is returned as
        // null.
        return PlaceholderAPI.getPlaceholderPattern().matcher(text).replaceAll("");
    }
}
