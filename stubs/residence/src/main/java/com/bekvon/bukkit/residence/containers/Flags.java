// Stand-in for Residence's flags.
package com.bekvon.bukkit.residence.containers;

public enum Flags {
    tp
}
