// Stand-in for a permission plug-in behind Vault: answers from the online player's permissions, a group being "group.NAME".
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public class PlayerPermission extends Permission {

    private final Plugin plugin;
    // The attachment given to each player; one made for an earlier login is not reused.
    private final Map<UUID, PermissionAttachment> attachments = new HashMap<>();

    public PlayerPermission(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return this.plugin.getName();
    }

    @Override
    public boolean hasGroupSupport() {
        return true;
    }

    @Override
    public boolean playerHas(String world, String player, String permission) {
        // Permissions are known for online players only.
        Player online = Bukkit.getPlayerExact(player);
        return online != null && online.hasPermission(permission);
    }

    @Override
    public boolean playerAdd(String world, OfflinePlayer player, String permission) {
        Player online = player.getPlayer();
        if (online == null) return false;
        PermissionAttachment attachment = this.attachments.get(online.getUniqueId());
        if (attachment == null || attachment.getPermissible() != online) {
            attachment = online.addAttachment(this.plugin);
            this.attachments.put(online.getUniqueId(), attachment);
        }
        attachment.setPermission(permission, true);
        return true;
    }

    @Override
    public boolean playerRemove(String world, OfflinePlayer player, String permission) {
        Player online = player.getPlayer();
        PermissionAttachment attachment = online == null ? null : this.attachments.get(online.getUniqueId());
        if (attachment == null || attachment.getPermissible() != online) return false;
        attachment.unsetPermission(permission);
        return true;
    }

    @Override
    public boolean playerInGroup(String world, String player, String group) {
        return this.playerHas(world, player, "group." + group);
    }
}
