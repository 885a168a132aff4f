// Stand-in for a residence's permissions.
package com.bekvon.bukkit.residence.protection;

public class ResidencePermissions extends FlagPermissions {
}
