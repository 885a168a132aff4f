// Stand-in for Residence's player: their permission group.
package com.bekvon.bukkit.residence.containers;

import com.bekvon.bukkit.residence.permissions.PermissionGroup;

public class ResidencePlayer {

    private final PermissionGroup group = new PermissionGroup("default");

    public PermissionGroup getGroup() {
        return this.group;
    }
}
