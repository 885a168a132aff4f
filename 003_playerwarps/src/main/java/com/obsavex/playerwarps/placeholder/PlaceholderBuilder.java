package com.obsavex.playerwarps.placeholder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * A set of replacements for one message, bound to the player it is about. replace(String) puts
 * the added values in (a null value as empty text), then %player% (the bound player's name), then
 * PlaceholderAPI placeholders for that player. The parse methods only resolve PlaceholderAPI
 * placeholders.
 */
public class PlaceholderBuilder extends com.obsavex.playerwarps.integration.PlaceholderBuilder {

    private final Map<String, String> replacements = new LinkedHashMap<>();
    private final OfflinePlayer player;

    public PlaceholderBuilder() {
        this((OfflinePlayer) null);
    }

    public PlaceholderBuilder(OfflinePlayer player) {
        this.player = player;
    }

    /**
     * A sender that is not a player (the console) binds no player.
     */
    public PlaceholderBuilder(CommandSender sender) {
        this(sender instanceof OfflinePlayer ? (OfflinePlayer) sender : null);
    }

    public PlaceholderBuilder add(String key, String value) {
        this.replacements.put(key, value);
        return this;
    }

    public PlaceholderBuilder replace(String key, String value) {
        return this.add(key, value);
    }

    public String replace(String text) {
        for (Map.Entry<String, String> entry : this.replacements.entrySet()) {
            text = text.replace(entry.getKey(), Objects.toString(entry.getValue(), ""));
        }
        if (this.player != null && this.player.getName() != null) text = text.replace("%player%", this.player.getName());
        return this.setPlaceholders(this.player, text);
    }

    public String parse(OfflinePlayer player, String text) {
        return this.setPlaceholders(player, text);
    }

    public String parse(CommandSender sender, String text) {
        return this.parseForSender(sender, text);
    }
}
