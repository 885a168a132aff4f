package com.obsavex.playerwarps.requirement;

import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.integration.hook.PlaceholderApiHook;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/*
This class is a custom requirement for PlayerWarps.
It checks if the input and output of a string are equal.
*/
public class StringEqualsRequirement extends ClickRequirement {

    public StringEqualsRequirement(ConfigurationSection section) {
        super(section);
    }

    /*
    This method checks if the requirement is satisfied.
    It loads the input and output of the string and compares them.
    */
    @Override
    public boolean isSatisfied(Player player) {
        // Wraps the player in a new placeholder builder so config placeholders can be resolved
        // against them.
        return this.isSatisfied(player, new PlaceholderBuilder((OfflinePlayer) player));
    }

    /*
    This method checks if the requirement is satisfied.
    It loads the input and output of the string and compares them.
    @param player The player to check.
     */
    @Override
    public boolean isSatisfied(Player player, Object placeholders) {
        // A missing section or player never blocks a click.
        if (section == null || player == null) return true;
        PlaceholderBuilder builder = null;
        if (placeholders instanceof PlaceholderBuilder) {
            builder = (PlaceholderBuilder) placeholders;
        }
        String input = section.getString("input");
        // Placeholders are resolved only when a PlaceholderBuilder is passed. The builder's own
        // placeholders go first, then PlaceholderAPI's; otherwise the raw config text is compared.
        if (builder != null && input != null) {
            input = new PlaceholderApiHook()
                    .setPlaceholders((OfflinePlayer) player, builder.replace(input));
        }
        // Checked after replacement, so an input that resolves to an empty string also counts as
        // satisfied.
        if (input == null || input.isEmpty()) return true;
        String output = section.getString("output");
        if (builder != null && output != null) {
            output = new PlaceholderApiHook()
                    .setPlaceholders((OfflinePlayer) player, builder.replace(output));
        }
        if (output == null || output.isEmpty()) return true;
        // The cache key uses the resolved values, so "%x%" resolving to 5 against "5" gives the
        // key "5:5".
        Boolean satisfied = this.getCachedResult(player, input + ":" + output);
        if (satisfied != null) return satisfied;

        MessageSender.debug("Checking input: " + input);
        // Exact, case-sensitive match: "Yes" and "yes" are not equal.
        boolean result = input.equals(output);
        MessageSender.debug("String equals: " + result);
        MessageSender.debug("Inverted: " + inverted);
        MessageSender.debug("Result: " + (result != inverted));
        return this.handleResult(input + ":" + output, result, player);
    }
}
