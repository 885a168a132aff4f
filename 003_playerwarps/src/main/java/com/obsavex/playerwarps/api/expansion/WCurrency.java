package com.obsavex.playerwarps.api.expansion;

import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.function.Consumer;

/**
 * An add-on that pays with another currency. A currency overrides either the methods without a
 * currency name or those with one; each kind calls the other, a null name meaning the default.
 */
public abstract class WCurrency extends Expansion {

    public abstract String getCurrencyName();

    public String getCurrencyPrefix() {
        return this.getCurrencyPrefix(null);
    }

    public String getCurrencyPrefix(String currency) {
        return this.getCurrencyPrefix();
    }

    public void getBalance(WPlayer player, Consumer<Double> balance) {
        this.getBalance(player, null, balance);
    }

    public void getBalance(WPlayer player, String currency, Consumer<Double> balance) {
        this.getBalance(player, balance);
    }

    public void withdraw(WPlayer player, double amount, Consumer<Boolean> response) {
        this.withdraw(player, amount, null, response);
    }

    public void withdraw(WPlayer player, double amount, String currency, Consumer<Boolean> response) {
        this.withdraw(player, amount, response);
    }

    public void deposit(WPlayer player, double amount, Consumer<Boolean> response) {
        this.deposit(player, amount, null, response);
    }

    public void deposit(WPlayer player, double amount, String currency, Consumer<Boolean> response) {
        this.deposit(player, amount, response);
    }

    /**
     * A bank a currency also pays from.
     */
    public interface BankProvider {

        boolean isEnabled();

        double getBalance(WPlayer player);

        void withdraw(WPlayer player, double amount, Consumer<Boolean> response);
    }
}
