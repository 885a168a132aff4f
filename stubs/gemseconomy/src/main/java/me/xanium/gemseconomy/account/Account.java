// Stand-in for a GemsEconomy account: the balance in each currency; a withdrawal beyond it is refused.
package me.xanium.gemseconomy.account;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.xanium.gemseconomy.currency.Currency;

public class Account {

    private final Map<Currency, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(Currency currency) {
        return this.balances.getOrDefault(currency, 0.0);
    }

    public synchronized boolean deposit(Currency currency, double amount) {
        this.balances.merge(currency, amount, Double::sum);
        return true;
    }

    public synchronized boolean withdraw(Currency currency, double amount) {
        if (this.getBalance(currency) < amount) return false;
        return this.deposit(currency, -amount);
    }
}
