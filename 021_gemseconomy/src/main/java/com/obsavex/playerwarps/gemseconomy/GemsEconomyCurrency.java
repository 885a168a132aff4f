/*
 * Bridges the GemsEconomy plugin into the warp plugin's currency expansion. onLoad looks up the
 * GemsEconomy plugin and a currency named in the expansion config, falling back to the default
 * currency. The balance, deposit and withdraw calls then work on the player's GemsEconomy account
 * in that currency. Any bank providers in the list add to the reported balance and are tried first
 * for withdrawals. onLoad must run before the money methods, since they read the fields it sets.
 */
package com.obsavex.playerwarps.gemseconomy;

import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.xanium.gemseconomy.GemsEconomy;
import me.xanium.gemseconomy.account.Account;
import me.xanium.gemseconomy.currency.Currency;

import org.bukkit.Bukkit;

public class GemsEconomyCurrency extends WCurrency {

    private GemsEconomy economy = null;
    private Currency currency = null;
    private List<BankProvider> banks;

    public boolean isEnabled() {
        return this.expansionConfig.getBoolean("currencies.gemseconomy.enabled") && Bukkit.getServer().getPluginManager().getPlugin("GemsEconomy") != null;
    }

    @Override
    public String getName() {
        return "GemsEconomy Currency";
    }

    @Override
    public void onLoad() {
        // The cast assumes the GemsEconomy plugin is loaded, which isEnabled checks.
        this.economy = (GemsEconomy) Bukkit.getPluginManager().getPlugin("GemsEconomy");
        this.currency = this.economy.getCurrencyManager().getCurrency(this.expansionConfig.getString("currencies.gemseconomy.currency"));
        // A configured name that the currency manager does not return falls back to the server's
        // default currency.
        if (this.currency == null) this.currency = this.economy.getCurrencyManager().getDefaultCurrency();
        this.banks = new ArrayList<>();
        this.banks.removeIf(bankProvider -> !bankProvider.isEnabled());
    }

    @Override
    public String getCurrencyName() {
        return this.expansionConfig.getString("currencies.gemseconomy.name");
    }

    @Override
    public String getCurrencyPrefix(String internalCurrency) {
        return this.expansionConfig.getString("currencies.gemseconomy.prefix");
    }

    @Override
    public void getBalance(WPlayer wPlayer, String currency, Consumer<Double> balanceConsumer) {
        Account account = this.economy.getAccountManager().getAccount(wPlayer.getUUID());
        // The reported balance is the account balance plus the sum of each bank provider's
        // balance, all in the currency chosen in onLoad.
        if (balanceConsumer != null) balanceConsumer.accept(account.getBalance(this.currency) + this.banks.stream().mapToDouble(bank -> bank.getBalance(wPlayer)).sum());
    }

    @Override
    public void deposit(WPlayer wPlayer, double amount, String currency, Consumer<Boolean> response) {
        // Hands the result to the caller on an async task, and schedules nothing when the caller
        // passed null.
        Consumer<Boolean> asyncResponse = x -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(x));
        };
        Account account = this.economy.getAccountManager().getAccount(wPlayer.getUUID());
        asyncResponse.accept(account.deposit(this.currency, amount));
    }

    @Override
    public void withdraw(WPlayer wPlayer, double amount, String currency, Consumer<Boolean> response) {
        Consumer<Boolean> asyncResponse = x -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(x));
        };
        // The first bank holding at least the full amount pays all of it. For example, with banks
        // at 30 and 80 and a withdrawal of 50, the second bank pays. Only if no bank can cover the
        // amount does the GemsEconomy account pay.
        for (BankProvider bank : this.banks) {
            if (bank.getBalance(wPlayer) >= amount) {
                bank.withdraw(wPlayer, amount, asyncResponse);
                return;
            }
        }
        Account account = this.economy.getAccountManager().getAccount(wPlayer.getUUID());
        asyncResponse.accept(account.withdraw(this.currency, amount));
    }
}
