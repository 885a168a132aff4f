// Stand-in for the EcoBits plug-in and its currency registry (not served by any registry).
package com.willfp.ecobits.currencies;

import java.math.BigDecimal;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Currencies extends JavaPlugin {

    /**
     * One fixed currency here; EcoBits loads its currencies from its configuration.
     */
    private static final List<Currency> currencies = List.of(new Currency("crystals"));

    public static Currency getByID(String id) {
        return currencies.stream().filter(currency -> currency.id.equals(id)).findFirst().orElse(null);
    }

    public static List<Currency> values() {
        return currencies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
        if (args.length > 1) CurrencyUtils.adjustBalance(player, currencies.get(0), new BigDecimal(args[1]));
        sender.sendMessage(args[0] + " has " + CurrencyUtils.getBalance(player, currencies.get(0)) + " crystals");
        return true;
    }
}
