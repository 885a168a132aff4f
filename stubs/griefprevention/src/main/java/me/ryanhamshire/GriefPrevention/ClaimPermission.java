// Stand-in for GriefPrevention's levels of trust in a claim.
package me.ryanhamshire.GriefPrevention;

public enum ClaimPermission {
    Build, Inventory, Access
}
