/*
 * Strips PlaceholderAPI placeholders from player commands that name the plugin's main command or
 * an alias, before the server runs them. onLoad registers the listener and fills the command list
 * from config; each command event is checked against that list and, on a match, its message is
 * replaced by removePlaceholders.
 */
package com.obsavex.playerwarps.patches;

import com.obsavex.playerwarps.api.expansion.Expansion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class PatchesExpansion extends Expansion implements Listener {

    private final List<String> commands = new ArrayList<>();

    @Override
    public boolean isEnabled() {
        // Applies only when PlaceholderAPI is installed and the host plugin's version starts with
        // "6".
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null && this.plugin.getDescription().getVersion().startsWith("6");
    }

    @Override
    public String getName() {
        return "Patches Expansion";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
        // Clearing first keeps a repeated load from duplicating entries.
        this.commands.clear();
        this.commands.add(this.config.getString("settings.main-command"));
        this.commands.addAll(this.config.getStringList("settings.command-aliases"));
    }

    @EventHandler
    public void onCommandExecute(PlayerCommandPreprocessEvent event) {
        String message = event.getMessage();
        String[] args = message.split(" ");
        // Every '/' and any namespace prefix are removed, and the lookup ignores case, so the
        // configured command name or alias matches however the server would run it.
        String baseCommand = args[0].replace("/", "");
        // With no colon, indexOf gives -1 and substring(0) keeps the whole name; "/ns:warp"
        // becomes "warp".
        baseCommand = baseCommand.substring(baseCommand.indexOf(':') + 1);
        if (this.commands.stream().noneMatch(baseCommand::equalsIgnoreCase)) return;
        // The whole message, arguments included, is stripped, not just the arguments.
        event.setMessage(removePlaceholders(message, 0));
    }

    public String removePlaceholders(String string, int recursionCount) {
        if (string == null) {
            return string;
        }

        // After too many passes, strip every '%' so no placeholder can remain.
        if (recursionCount >= 20) {
            return string.replace("%", "");
        }

        Pattern pattern = PlaceholderAPI.getPlaceholderPattern();
        Matcher matcher = pattern.matcher(string);

        // Removing matches can join leftover text into a new match, so each pass recurses until
        // none remain.
        if (matcher.find()) {
            return removePlaceholders(matcher.replaceAll(""), recursionCount + 1);
        }

        return string;
    }
}
