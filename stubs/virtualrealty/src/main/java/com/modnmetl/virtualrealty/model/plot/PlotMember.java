// Stand-in for VirtualRealty's plot member: the permissions the owner gave them.
package com.modnmetl.virtualrealty.model.plot;

import com.modnmetl.virtualrealty.model.permission.RegionPermission;

import java.util.EnumSet;
import java.util.Set;

public class PlotMember {

    private final Set<RegionPermission> permissions = EnumSet.noneOf(RegionPermission.class);

    public boolean hasPermission(RegionPermission permission) {
        return this.permissions.contains(permission);
    }
}
