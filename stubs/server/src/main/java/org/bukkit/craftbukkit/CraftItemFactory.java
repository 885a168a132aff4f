// Stand-in for the Bukkit server (not served): makes the meta that fits a material.
package org.bukkit.craftbukkit;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {

    private static final CraftItemFactory instance = new CraftItemFactory();

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return instance;
    }

    private static boolean isSkull(Material material) {
        return material == Material.PLAYER_HEAD || material == Material.PLAYER_WALL_HEAD;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null || material.isAir()) return null;
        return isSkull(material) ? new CraftMetaSkull() : new CraftMetaItem();
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        if (meta == null || material == null || material.isAir()) return false;
        // Any meta fits any non-air material here, where the server accepts only the meta type
        // that material uses, such as skull meta for heads.
        return meta instanceof CraftMetaItem;
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) return true;
        if (meta1 == null) return ((CraftMetaItem) meta2).isEmpty();
        if (meta2 == null) return ((CraftMetaItem) meta1).isEmpty();
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        if (!(meta instanceof CraftMetaItem)) throw new IllegalArgumentException("Unknown meta " + meta);
        boolean skull = meta instanceof CraftMetaSkull;
        if (isSkull(material) && !skull) return new CraftMetaSkull((CraftMetaItem) meta);
        if (!isSkull(material) && skull) return new CraftMetaItem((CraftMetaItem) meta);
        return meta;
    }
}
