// Stand-in for VirtualRealty's region permissions.
package com.modnmetl.virtualrealty.model.permission;

public enum RegionPermission {
    PLACE
}
