// Stand-in for an EcoBits currency: its id and each player's balance, in memory.
package com.willfp.ecobits.currencies;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Currency {

    final String id;
    final Map<UUID, BigDecimal> balances = new ConcurrentHashMap<>();

    Currency(String id) {
        this.id = id;
    }
}
