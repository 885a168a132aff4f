// Stand-in for the Bukkit server API (not served): something that holds permissions.
package org.bukkit.permissions;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public interface Permissible extends ServerOperator {

    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin);

    void recalculatePermissions();

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
