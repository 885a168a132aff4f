/*
 * Builds menu item stacks from configuration sections, falling back to the global pwarp.icon
 * section for material, data, glow and skull settings. createConfiguredItem takes its base item
 * from a caller's supplier, a plain skull or createItemFromConfig, in that order. It then applies
 * the name, lore, glow, item flags and defaults, tags the item with a fresh random id and lets the
 * caller modify it. For skull items it records the owner in SkullCache, keyed by the item's hash
 * code.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.gui.core.skull.SkullCache;
import com.obsavex.playerwarps.item.SkullMetaApplier;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public interface ItemBuilder {

    default List<String> replaceLore(List<String> lore) {
        return Collections.emptyList();
    }

    /**
     * Passes the text through replaceLore as a one-element list and returns the first resulting
     * line.
     */
    default String firstLoreLine(String description) {
        return replaceLore(Collections.singletonList(description)).get(0);
    }

    default ItemStack createItemFromConfig(ConfigurationSection section,
                                           ConfigurationSection globalSettings) {
        // The section's material wins, then the global one. A missing or unknown name makes
        // getMaterial return null, and the method then returns null.
        Material material = Material
                .getMaterial(section.getString("material",
                        globalSettings == null ? "" : globalSettings.getString("material", "")));
        int data = section.getInt("data", globalSettings == null ? 0 : globalSettings.getInt("data"));
        if (material == null) return null;
        ItemStack stack = new ItemStack(material, 1, (short) data);
        if (stack.getType() == ItemUtils.getSkullMaterial()) {
            ItemMeta meta = stack.getItemMeta();
            // Only the first registered SkullMetaApplier is used, and it is called with no player,
            // so the skull settings come from this section alone.
            ItemUtils.metaAppliers.stream()
                    .filter(t -> t instanceof SkullMetaApplier).findFirst()
                    .ifPresent(t -> {
                        t.apply(null, meta, section);
                        stack.setItemMeta(meta);

                    });
        }
        return stack;
    }

    default ItemStack createSkull() {
        return new ItemStack(ItemUtils.getSkullMaterial(), 1, (short) 3);
    }

    default ItemStack createConfiguredItem(ConfigurationSection section,
                                           Function<ConfigurationSection, ItemStack> itemSupplier,
                                           Function<List<String>, List<String>> lineReplacer,
                                           Supplier<OfflinePlayer> skullOwner) {
        return createConfiguredItem(section, itemSupplier, null,
                lineReplacer, skullOwner);
    }

    default ItemStack createConfiguredItem(ConfigurationSection section,
                                           Function<ConfigurationSection, ItemStack> itemSupplier,
                                           Consumer<ItemStack> itemModifier,
                                           Function<List<String>, List<String>> lineReplacer,
                                           Supplier<OfflinePlayer> skullOwner) {

        ConfigurationSection globalSettings =
                ConfigUtils.getConfig().getConfigurationSection("pwarp.icon");
        String name = section.getString("name", "");
        List<String> lore = section.getStringList("lore");
        List<String> itemFlags = section.getStringList("item-flags");
        boolean glowing = section.getBoolean("glowing", globalSettings != null &&
                globalSettings.getBoolean("glowing"));
        boolean skull = section.getBoolean("skull", globalSettings != null &&
                globalSettings.getBoolean("skull"));
        ItemStack suppliedItem = itemSupplier == null ? null : itemSupplier.apply(section);
        ItemStack item = suppliedItem;
        // A supplied item takes priority. A plain skull or a config item is built, depending on
        // the skull flag, only when there is no supplier or it returns null.
        if (item == null) item = skull ? this.createSkull() :
                createItemFromConfig(section, globalSettings);

        // Returns null when no base item could be made or when it has no meta, as with air.
        if (item == null || item.getItemMeta() == null) return null;
        ItemMeta meta = item.getItemMeta();
        // Lore lines go through the replacer and then through colour codes. The name is the first
        // line the replacer returns for a one-line list and is not colourised here.
        meta.setLore(MessageSender.colorize(lineReplacer.apply(lore)));
        meta.setDisplayName(lineReplacer.apply(Collections.singletonList(name))
                .get(0));
        if (glowing) {
            // An unbreaking enchant with level limits ignored gives the glint, and hiding enchants
            // keeps it out of the tooltip where that flag exists.
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            try {
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS); // ItemFlag may be missing on old versions
            } catch (NoClassDefFoundError ignored) {

            }
        }
        try {
            itemFlags.forEach(flag -> {
                try {
                    meta.addItemFlags(ItemFlag.valueOf(flag));
                } catch (IllegalArgumentException ignored) {
                    // Unknown flag name on this server version; skip it.
                }
            });
        } catch (NoClassDefFoundError ignored) {

        }
        ItemUtils.applyDefaults(meta);
        item.setItemMeta(meta);
        item = ItemUtils.tagItem(item, null, UUID.randomUUID().toString());
        if (itemModifier != null) itemModifier.accept(item);
        boolean hasCustomItemSupplier = suppliedItem != null;
        // Owners are recorded only for skulls made here from the skull flag, not for supplied
        // items, and in that case skullOwner must return a player. The key is the hash taken after
        // itemModifier ran, and ItemStack hashes follow type, amount and meta, so changing the
        // item later changes its key.
        if (meta instanceof SkullMeta && !hasCustomItemSupplier && skull) {
            OfflinePlayer slotOwner = skullOwner.get();
            SkullCache.SkullOwner owner =
                    new SkullCache.SkullOwner(slotOwner.getUniqueId(), slotOwner.getName());
            SkullCache.skullOwners.put(item.hashCode(), owner);
        }
        return item;
    }
}
