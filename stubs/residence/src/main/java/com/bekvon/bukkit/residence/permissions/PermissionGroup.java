// Stand-in for Residence's permission group.
package com.bekvon.bukkit.residence.permissions;

public class PermissionGroup {

    private final String groupName;

    public PermissionGroup(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return this.groupName;
    }
}
