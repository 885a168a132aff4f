/*
 * Connects to PlaceholderAPI in two directions: setup registers an expansion whose requests go to
 * placeholderResolver, and replacePlaceholders expands placeholders in text for a player. Both
 * paths check first that PlaceholderAPI is loaded, so they do nothing without it.
 */
package com.obsavex.playerwarps.integration;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.placeholder.PluginHook;
import com.obsavex.playerwarps.utils.Log;

import java.util.function.BiFunction;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderHook extends PluginHook {

    protected String author;
    protected String identifier;
    protected String version;
    /**
     * Receives the player and the placeholder params; it must be set before any request arrives,
     * since the expansion calls it directly.
     */
    protected BiFunction<Player, String, String> placeholderResolver;

    public PlaceholderHook() {
        super(null, null);
    }

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    @Override
    public boolean isEnabled() {
        // Enabled means loaded; there is no separate on/off switch.
        return isAvailable();
    }

    @Override
    public void register() {
        setup();
    }

    public void setup() {
        if (!this.isAvailable() || !this.isEnabled())return;

        Log.info("Found PlaceholderAPI integrating support...");

        // Registration runs on a later server tick, so identifier, author, version and
        // placeholderResolver must be set before then.
        Bukkit.getScheduler().runTask(PlayerWarpsPlugin.getInstance(), () -> new PlaceholderExpansion() {
            @Override
            public @NotNull String getIdentifier() {
                return PlaceholderHook.this.identifier;
            }

            @Override
            public @NotNull String getAuthor() {
                return PlaceholderHook.this.author;
            }

            @Override
            public @NotNull String getVersion() {
                return PlaceholderHook.this.version;
            }

            @Override
            public boolean persist() {
                // Returning true keeps the expansion registered across PlaceholderAPI reloads.
                return true;
            }

            @Override
            public String onPlaceholderRequest(Player player, @NotNull String params) {
                return placeholderResolver.apply(player, params);
            }
        }.register());
    }

    public String replacePlaceholders(CommandSender player, String message) {
        // Senders that are not players, such as the console, get the message back unchanged.
        if (!(player instanceof Player)) return message;

        return this.replacePlaceholders((OfflinePlayer) player, message);
    }

    public String replacePlaceholders(OfflinePlayer player, String message) {
        if (!this.isAvailable()) {
            return message;
        }
        return PlaceholderAPI.setPlaceholders(player, message);
    }
}
