// Stand-in for the BeastTokens plug-in and its API entry point (not served by any registry).
package me.mraxetv.beasttokens;

import me.mraxetv.beasttokens.api.handlers.TokensManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class BeastTokensAPI extends JavaPlugin {

    private static final TokensManager tokensManager = new TokensManager();

    public static TokensManager getTokensManager() {
        return tokensManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
        if (args.length > 1) tokensManager.addTokens(player, Double.parseDouble(args[1]));
        sender.sendMessage(args[0] + " has " + tokensManager.getTokens(player) + " tokens");
        return true;
    }
}
