// Stand-in for EcoBits' balance helpers.
package com.willfp.ecobits.currencies;

import java.math.BigDecimal;

import org.bukkit.OfflinePlayer;

public class CurrencyUtils {

    public static BigDecimal getBalance(OfflinePlayer player, Currency currency) {
        return currency.balances.getOrDefault(player.getUniqueId(), BigDecimal.ZERO);
    }

    public static void adjustBalance(OfflinePlayer player, Currency currency, BigDecimal amount) {
        currency.balances.merge(player.getUniqueId(), amount, BigDecimal::add);
    }
}
