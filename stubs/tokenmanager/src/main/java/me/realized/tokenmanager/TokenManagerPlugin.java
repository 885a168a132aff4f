// Stand-in for the TokenManager plug-in (not served by any registry): tokens in memory, keyed by UUID or by name as its config's online-mode says.
package me.realized.tokenmanager;

import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.realized.tokenmanager.util.profile.ProfileUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class TokenManagerPlugin extends JavaPlugin {

    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    // The configuration and the data manager are the plug-in itself.
    public TokenManagerPlugin getConfiguration() {
        return this;
    }

    public TokenManagerPlugin getDataManager() {
        return this;
    }

    public String getOnlineMode() {
        return this.getConfig().getString("online-mode", "auto");
    }

    public void get(String key, Consumer<OptionalLong> onLoad, Consumer<String> onError) {
        Long amount = this.tokens.get(key);
        onLoad.accept(amount == null ? OptionalLong.empty() : OptionalLong.of(amount));
    }

    public void addTokens(String key, long amount, boolean silent) {
        this.tokens.merge(key, amount, Long::sum);
    }

    public void removeTokens(String key, long amount, boolean silent) {
        this.addTokens(key, -amount, silent);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean uuid = this.getOnlineMode().equals("auto") ? ProfileUtil.isOnlineMode() : this.getOnlineMode().equals("true");
        String key = uuid ? Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString() : args[0];
        if (args.length > 1) this.addTokens(key, Long.parseLong(args[1]), false);
        sender.sendMessage(args[0] + " has " + this.tokens.getOrDefault(key, 0L) + " tokens");
        return true;
    }
}
