// Stand-in for the Bukkit server API (not served): the damage of a tool or armour item.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    @Override
    Damageable clone();
}
