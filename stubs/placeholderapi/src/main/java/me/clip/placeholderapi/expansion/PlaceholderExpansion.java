// Stand-in for PlaceholderAPI's expansion base class: the members PlayerWarps overrides and calls.
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /**
     * Whether the expansion asks to outlive a reload of expansions (this stand-in has no reload).
     */
    public boolean persist() {
        return false;
    }

    /**
     * Answers the part after "identifier_" for the player (null when offline); null leaves the
     * placeholder as it is.
     */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Registers this expansion under its identifier; false when the identifier is already taken.
     */
    public boolean register() {
        PlaceholderAPIPlugin plugin = (PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        return plugin.getExpansions().putIfAbsent(this.getIdentifier().toLowerCase(Locale.ROOT), this) == null;
    }
}
