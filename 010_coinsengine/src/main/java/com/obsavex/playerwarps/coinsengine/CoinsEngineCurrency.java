/*
 * Adapts a CoinsEngine currency to the plugin's WCurrency contract, reading its settings from the
 * expansion config under currencies.coinsengine. onLoad must run before any balance call, because
 * it resolves the currency and creates the bank list that balance and withdraw read. A balance is
 * the CoinsEngine balance plus each bank's balance. Deposit and withdraw change CoinsEngine user
 * data asynchronously, save it, and report true through an async scheduler task.
 */
package com.obsavex.playerwarps.coinsengine;

import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;
import su.nightexpress.coinsengine.api.currency.Currency;
import su.nightexpress.coinsengine.data.impl.CoinsUser;

public class CoinsEngineCurrency extends WCurrency {

    private Currency currency;
    private List<BankProvider> banks;

    /**
     * Both the config flag and a loaded CoinsEngine plugin are required.
     */
    public boolean isEnabled() {
        return expansionConfig.getBoolean("currencies.coinsengine.enabled") && Bukkit.getServer().getPluginManager().getPlugin("CoinsEngine") != null;
    }

    @Override
    public String getName() {
        return "CoinsEngine Currency";
    }

    @Override
    public void onLoad() {
        Currency currency = CoinsEngineAPI.getCurrency(expansionConfig.getString("currencies.coinsengine.currency"));
        // If the configured currency is not found, the first registered currency is used, and
        // having none throws a RuntimeException that aborts loading.
        if (currency == null)
            currency = CoinsEngineAPI.getCurrencyManager()
                    .getCurrencies()
                    .stream()
                    .findFirst()
                    .orElseThrow(RuntimeException::new);

        this.currency = currency;
        this.banks = new ArrayList<>();
        banks.removeIf(bankProvider -> !bankProvider.isEnabled());
    }
    @Override
    public String getCurrencyName() {
        return expansionConfig.getString("currencies.coinsengine.name");
    }
    @Override
    public String getCurrencyPrefix() { return expansionConfig.getString("currencies.coinsengine.prefix"); }

    @Override
    public void getBalance(WPlayer wPlayer, Consumer<Double> balanceConsumer) {
        CoinsUser coinsUser = CoinsEngineAPI.getUserData(wPlayer.getUUID());
        // A player with no CoinsEngine user data counts as 0 before the bank balances are added,
        // and nothing is computed when the consumer is null.
        if (balanceConsumer != null)
            balanceConsumer.accept((coinsUser == null ? 0 : coinsUser.getBalance(currency)) + banks.stream().mapToDouble(bank -> bank.getBalance(wPlayer)).sum());
    }

    @Override
    public void deposit(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
        // Wraps the callback so the result is delivered on an async scheduler task, and a null
        // callback is skipped.
        Consumer<Boolean> asyncResponse = x -> {
            if (response == null) return;
            plugin.getPluginScheduler().runTaskAsync(x2 -> response.accept(x));
        };

        CoinsEngineAPI.getUserDataAsync(wPlayer.getUUID()).thenAccept(user -> {
            // When no user data loads, the balance is left alone and no response is sent.
            if (user == null) return;

            user.addBalance(currency, amount);

            CoinsEngineAPI.getUserManager().saveAsync(user);
            asyncResponse.accept(true);
        });
    }

    @Override
    public void withdraw(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
        Consumer<Boolean> asyncResponse = x -> {
            if (response == null) return;
            plugin.getPluginScheduler().runTaskAsync(x2 -> response.accept(x));
        };
        for (BankProvider bank : this.banks) {
            // Only a bank whose balance covers the whole amount pays, and the first such bank pays
            // all of it, so amounts are never split between banks.
            if (bank.getBalance(wPlayer) >= amount) {
                bank.withdraw(wPlayer, amount, asyncResponse);
                return;
            }
        }

        CoinsEngineAPI.getUserDataAsync(wPlayer.getUUID()).thenAccept(user -> {
            if (user == null) return;

            user.removeBalance(currency, amount);

            // The save is queued before the caller is told the withdrawal succeeded.
            CoinsEngineAPI.getUserManager().saveAsync(user);
            asyncResponse.accept(true);
        });
    }

}
