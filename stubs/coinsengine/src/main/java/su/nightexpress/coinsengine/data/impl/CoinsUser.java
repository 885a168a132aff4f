// Stand-in for a CoinsEngine user: the balance in each currency.
package su.nightexpress.coinsengine.data.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import su.nightexpress.coinsengine.api.currency.Currency;

public class CoinsUser {

    private final Map<Currency, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(Currency currency) {
        return this.balances.getOrDefault(currency, 0.0);
    }

    public void addBalance(Currency currency, double amount) {
        this.balances.merge(currency, amount, Double::sum);
    }

    public void removeBalance(Currency currency, double amount) {
        this.addBalance(currency, -amount);
    }
}
