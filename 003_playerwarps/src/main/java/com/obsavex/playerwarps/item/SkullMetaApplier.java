package com.obsavex.playerwarps.item;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Fills the meta of a skull from its config section. Registered in ItemUtils.metaAppliers.
 */
public interface SkullMetaApplier {

    void apply(ItemStack item, ItemMeta meta, ConfigurationSection section);
}
