package com.obsavex.playerwarps.requirement;

import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/*
This class is a custom requirement for PlayerWarps.
It checks if a player has a certain amount of money.
*/
public class MoneyRequirement extends ClickRequirement {

    public MoneyRequirement(ConfigurationSection section) {
        super(section);
    }

    /*
    This method checks if the player has enough money.
    */
    @Override
    public boolean isSatisfied(Player player) {
        // A missing section or player never blocks a click.
        if (section == null || player == null) return true;
        // -1 marks an amount that is not set, so an amount of exactly -1 in config is also
        // ignored.
        double amount = section.getDouble("amount", -1);
        // Without an economy hook, money cannot be checked and the requirement passes.
        if (amount == -1 || !EconomyHook.hasEconomy()) {
            return true;
        }
        // Results are cached per amount string; for example, 100 becomes "100.0".
        Boolean satisfied = this.getCachedResult(player, String.valueOf(amount));
        if (satisfied != null) return satisfied;
        MessageSender.debug("Checking money: " + amount);
        boolean result = EconomyHook.economy.has(player, amount);
        MessageSender.debug("Has money: " + result);
        MessageSender.debug("Inverted: " + inverted);
        MessageSender.debug("Result: " + (result != inverted));
        return this.handleResult(String.valueOf(amount), result, player);
    }
}
