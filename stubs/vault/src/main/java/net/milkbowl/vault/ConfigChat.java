// Stand-in for a chat plug-in behind Vault: prefixes and suffixes from Vault's config.yml (players.NAME.prefix / .suffix).
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.plugin.java.JavaPlugin;

public class ConfigChat extends Chat {

    private final JavaPlugin plugin;

    public ConfigChat(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return this.plugin.getName();
    }

    @Override
    public String getPlayerPrefix(String world, String player) {
        return this.plugin.getConfig().getString("players." + player + ".prefix", "");
    }

    @Override
    public String getPlayerSuffix(String world, String player) {
        return this.plugin.getConfig().getString("players." + player + ".suffix", "");
    }
}
