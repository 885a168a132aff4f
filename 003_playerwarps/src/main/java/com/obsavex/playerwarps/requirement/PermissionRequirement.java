package com.obsavex.playerwarps.requirement;

import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/*
This class is a custom requirement for PlayerWarps.
It checks if a player has a specific permission.
*/
public class PermissionRequirement extends ClickRequirement {

    public PermissionRequirement(ConfigurationSection section) {
        super(section);
    }

    /*
    This method checks if the player has the required permission.
     */
    @Override
    public boolean isSatisfied(Player player) {
        // A missing section or player never blocks a click.
        if (section == null || player == null) return true;
        String permission = section.getString("permission");
        // No permission node configured means there is nothing to check.
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        // Results are cached per permission node.
        Boolean satisfied = this.getCachedResult(player, permission);
        if (satisfied != null) return satisfied;
        MessageSender.debug("Checking permission: " + permission);
        boolean result = player.hasPermission(permission);
        MessageSender.debug("Has permission: " + result);
        MessageSender.debug("Inverted: " + inverted);
        MessageSender.debug("Result: " + (result != inverted));
        return this.handleResult(permission, result, player);
    }
}
