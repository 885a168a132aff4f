// Stand-in for the Bukkit server (not served): what the console and entities share as command senders (players override the permissions).
package org.bukkit.craftbukkit;

import java.util.Collections;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

import net.md_5.bungee.api.chat.BaseComponent;

abstract class CraftCommandSender implements CommandSender {

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftCommandSender.this.sendMessage(BaseComponent.toPlainText(components));
            }
        };
    }

    @Override
    public boolean hasPermission(String name) {
        // Every name gives isOp here, where Bukkit consults attachments and each permission's
        // default.
        return isOp();
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return new PermissionAttachment(plugin, this);
    }

    @Override
    public void recalculatePermissions() {
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Collections.emptySet();
    }
}
