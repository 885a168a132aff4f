// Stand-in for the GemsEconomy plug-in (not served by any registry): its currencies and accounts, in memory.
package me.xanium.gemseconomy;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.xanium.gemseconomy.account.Account;
import me.xanium.gemseconomy.currency.Currency;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class GemsEconomy extends JavaPlugin {

    private final List<Currency> currencies = List.of(new Currency("gems"));
    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();

    // The currency and account managers are the plug-in itself.
    public GemsEconomy getCurrencyManager() {
        return this;
    }

    public GemsEconomy getAccountManager() {
        return this;
    }

    public Currency getCurrency(String name) {
        return this.currencies.stream().filter(currency -> currency.getName().equals(name)).findFirst().orElse(null);
    }

    public Currency getDefaultCurrency() {
        // The default here is simply the only currency, gems; the real GemsEconomy returns
        // whichever of its configured currencies is marked as the default.
        return this.currencies.get(0);
    }

    public Account getAccount(UUID id) {
        return this.accounts.computeIfAbsent(id, key -> new Account());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Account account = this.getAccount(Bukkit.getOfflinePlayer(args[0]).getUniqueId());
        if (args.length > 1) account.deposit(this.getDefaultCurrency(), Double.parseDouble(args[1]));
        sender.sendMessage(args[0] + " has " + account.getBalance(this.getDefaultCurrency()) + " gems");
        return true;
    }
}
