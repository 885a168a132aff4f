/*
 * Connects the plugin's currency abstraction to EcoBits currencies, and is active only when the
 * config flag is set and the EcoBits plugin is loaded. Balances add the EcoBits balance to each
 * bank provider's balance. Deposits go straight to EcoBits. Withdrawals come from the first bank
 * that covers the amount, or else from EcoBits. Results reach callers through consumers run as
 * async scheduler tasks.
 */
package com.obsavex.playerwarps.ecobits;

import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.willfp.ecobits.currencies.Currencies;
import com.willfp.ecobits.currencies.Currency;
import com.willfp.ecobits.currencies.CurrencyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

public class EcoBitsCurrency extends WCurrency {

    /**
     * Bank providers used by getBalance and withdraw; the list is created in onLoad, so it is null
     * before onLoad runs.
     */
    private List<BankProvider> banks;

    @Override
    public boolean isEnabled() {
        return this.expansionConfig.getBoolean("currencies.ecobits.enabled")
                && Bukkit.getServer().getPluginManager().getPlugin("EcoBits") != null;
    }

    @Override
    public String getName() {
        return "EcoBits Currency";
    }

    @Override
    public void onLoad() {
        this.banks = new ArrayList<>();
        // Removes providers whose isEnabled is false, so later loops only see enabled banks.
        this.banks.removeIf(bankProvider -> !bankProvider.isEnabled());
    }

    @Override
    public String getCurrencyName() {
        return this.expansionConfig.getString("currencies.ecobits.name");
    }

    @Override
    public String getCurrencyPrefix(final String internalCurrency) {
        // A null or empty id returns an empty prefix without reading config, and an unconfigured
        // id also falls back to the empty default.
        if (internalCurrency == null || internalCurrency.isEmpty()) return "";
        return this.expansionConfig.getString("currencies.ecobits.prefixes." + internalCurrency, "");
    }

    @Override
    public void getBalance(WPlayer wPlayer, String currency, final Consumer<Double> balanceConsumer) {
        // With no consumer there is nothing to report, so the balance lookup is skipped.
        if (balanceConsumer == null) return;

        // For example, 40 in EcoBits plus banks holding 10 and 5 gives 55.0; with no banks the
        // stream sum adds 0.
        Double balance =
                CurrencyUtils.getBalance(wPlayer.getOfflinePlayer(), this.getCurrency(currency))
                        .doubleValue()
                        + this.banks.stream()
                                .mapToDouble(bank -> bank.getBalance(wPlayer))
                                .sum();

        balanceConsumer.accept(balance);
    }

    @Override
    public void deposit(WPlayer wPlayer, double amount, String currency, Consumer<Boolean> response) {

        // Runs the caller's callback in an async scheduler task and ignores a null callback.
        Consumer<Boolean> asyncResponse =
                success -> {
                    if (response == null) return;
                    this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(success));
                };

        CurrencyUtils.adjustBalance(
                wPlayer.getOfflinePlayer(), this.getCurrency(currency), BigDecimal.valueOf(amount));

        asyncResponse.accept(true);
    }

    @Override
    public void withdraw(WPlayer wPlayer, double amount, String currency, Consumer<Boolean> response) {

        Consumer<Boolean> asyncResponse =
                success -> {
                    if (response == null) return;
                    this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(success));
                };

        // Banks are checked in list order, and one bank pays the whole amount, which is never
        // split. For example, withdrawing 30 with banks at 20 and 50 takes it all from the second.
        for (BankProvider bank : this.banks) {
            if (bank.getBalance(wPlayer) >= amount) {
                bank.withdraw(wPlayer, amount, asyncResponse);
                return;
            }
        }

        // If no bank covers the amount, it is negated and applied to the EcoBits balance.
        CurrencyUtils.adjustBalance(
                wPlayer.getOfflinePlayer(), this.getCurrency(currency), BigDecimal.valueOf(-amount));

        asyncResponse.accept(true);
    }

    /**
     * Deposit, withdraw and getBalance all resolve ids here, so they share the same fallback.
     */
    public Currency getCurrency(String currencyId) {
        Currency currency = Currencies.getByID(currencyId);
        // Unknown id: fall back to the first registered currency
        if (currency == null) {
            currency = Currencies.values().get(0);
        }
        return currency;
    }
}
