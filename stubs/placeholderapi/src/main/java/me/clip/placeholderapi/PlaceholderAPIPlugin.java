// Stand-in for the PlaceholderAPI plug-in: holds the registered expansions by identifier.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    // Keyed by the lower-case identifier; text is parsed on async tasks too.
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public Map<String, PlaceholderExpansion> getExpansions() {
        return this.expansions;
    }
}
