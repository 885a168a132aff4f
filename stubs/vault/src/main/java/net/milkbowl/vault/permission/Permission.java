// Stand-in for Vault's permission service: the members PlayerWarps and its add-ons call.
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class Permission {

    public abstract String getName();

    public abstract boolean hasGroupSupport();

    public abstract boolean playerHas(String world, String player, String permission);

    public abstract boolean playerAdd(String world, OfflinePlayer player, String permission);

    public abstract boolean playerRemove(String world, OfflinePlayer player, String permission);

    public abstract boolean playerInGroup(String world, String player, String group);

    public boolean has(String world, String player, String permission) {
        return this.playerHas(world, player, permission);
    }

    public boolean has(Player player, String permission) {
        return player.hasPermission(permission);
    }

    public boolean playerAdd(Player player, String permission) {
        // Null world here; Vault passes the player's current world.
        return this.playerAdd(null, player, permission);
    }

    public boolean playerRemove(Player player, String permission) {
        // Vault likewise removes only on the player's current world.
        return this.playerRemove(null, player, permission);
    }
}
