// Stand-in for the CoinsEngine plug-in and its API (not served by any registry): its currencies and users, in memory.
package su.nightexpress.coinsengine.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import su.nightexpress.coinsengine.api.currency.Currency;
import su.nightexpress.coinsengine.data.impl.CoinsUser;

public class CoinsEngineAPI extends JavaPlugin {

    /**
     * Holds one fixed "coins" currency, while CoinsEngine loads its currencies from configuration.
     */
    private static final List<Currency> currencies = List.of(new Currency("coins"));
    private static final Map<UUID, CoinsUser> users = new ConcurrentHashMap<>();

    public static Currency getCurrency(String id) {
        return currencies.stream().filter(currency -> currency.getId().equals(id)).findFirst().orElse(null);
    }

    // The currency and user managers are the plug-in itself.
    public static CoinsEngineAPI getCurrencyManager() {
        return getPlugin(CoinsEngineAPI.class);
    }

    public static CoinsEngineAPI getUserManager() {
        return getPlugin(CoinsEngineAPI.class);
    }

    public static CoinsUser getUserData(UUID id) {
        return users.computeIfAbsent(id, key -> new CoinsUser());
    }

    public static CompletableFuture<CoinsUser> getUserDataAsync(UUID id) {
        // Completes at once, while CoinsEngine may first load the user from storage.
        return CompletableFuture.completedFuture(getUserData(id));
    }

    public Collection<Currency> getCurrencies() {
        return currencies;
    }

    // Users live in memory only, so there is nothing to write.
    public void saveAsync(CoinsUser user) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        CoinsUser user = getUserData(Bukkit.getOfflinePlayer(args[0]).getUniqueId());
        if (args.length > 1) user.addBalance(currencies.get(0), Double.parseDouble(args[1]));
        sender.sendMessage(args[0] + " has " + user.getBalance(currencies.get(0)) + " coins");
        return true;
    }
}
