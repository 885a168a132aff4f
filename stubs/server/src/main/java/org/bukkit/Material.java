// Stand-in for the Bukkit server API (not served): the materials a plug-in names (a common subset).
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material implements Keyed {
    AIR(true, false, true, 0),
    CAVE_AIR(true, false, false, 0),
    VOID_AIR(true, false, false, 0),
    WATER(true, false, false, 64),
    LAVA(true, false, false, 64),
    SUNFLOWER(true, false, true, 64),
    LEVER(true, false, true, 64),
    FIRE(true, false, false, 64),
    NETHER_PORTAL(true, false, false, 64),
    END_PORTAL(true, false, false, 64),
    WHEAT(true, false, true, 64),
    STONE(true, true, true, 64),
    GRASS_BLOCK(true, true, true, 64),
    BEDROCK(true, true, true, 64),
    BRICKS(true, true, true, 64),
    BOOKSHELF(true, true, true, 64),
    RED_WOOL(true, true, true, 64),
    GREEN_WOOL(true, true, true, 64),
    GOLD_BLOCK(true, true, true, 64),
    CHEST(true, true, true, 64),
    ENDER_CHEST(true, true, true, 64),
    HOPPER(true, true, true, 64),
    DISPENSER(true, true, true, 64),
    CONDUIT(true, true, true, 64),
    BARRIER(true, true, true, 64),
    MAGMA_BLOCK(true, true, true, 64),
    GRAY_STAINED_GLASS_PANE(true, true, true, 64),
    RED_STAINED_GLASS_PANE(true, true, true, 64),
    LIME_STAINED_GLASS_PANE(true, true, true, 64),
    IRON_BARS(true, true, true, 64),
    OAK_DOOR(true, true, true, 64),
    IRON_DOOR(true, true, true, 64),
    CACTUS(true, true, true, 64),
    PLAYER_HEAD(true, false, true, 64),
    PLAYER_WALL_HEAD(true, false, false, 64),
    OAK_SIGN(true, false, true, 16),
    RED_BED(true, true, true, 1),
    PAPER(false, false, true, 64),
    BOOK(false, false, true, 64),
    WRITABLE_BOOK(false, false, true, 1),
    MAP(false, false, true, 64),
    COMPASS(false, false, true, 64),
    CLOCK(false, false, true, 64),
    NAME_TAG(false, false, true, 64),
    ARROW(false, false, true, 64),
    STRING(false, false, true, 64),
    DIAMOND(false, false, true, 64),
    EMERALD(false, false, true, 64),
    GOLD_INGOT(false, false, true, 64),
    GOLD_NUGGET(false, false, true, 64),
    NETHER_STAR(false, false, true, 64),
    ENDER_PEARL(false, false, true, 16),
    LAVA_BUCKET(false, false, true, 1),
    COOKIE(false, false, true, 64),
    DIAMOND_SWORD(false, false, true, 1),
    DIAMOND_SHOVEL(false, false, true, 1),
    ITEM_FRAME(false, false, true, 64),
    COMPARATOR(false, false, true, 64);

    private final boolean block;
    private final boolean solid;
    private final boolean item;
    private final int maxStack;

    Material(boolean block, boolean solid, boolean item, int maxStack) {
        this.block = block;
        this.solid = solid;
        this.item = item;
        this.maxStack = maxStack;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public BlockData createBlockData() {
        return org.bukkit.craftbukkit.CraftBlockData.newData(this);
    }

    /**
     * Always 0 in this stub, unlike Bukkit, where tools report their real durability, for example
     * 1561 for DIAMOND_SWORD.
     */
    public short getMaxDurability() {
        return 0;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public static Material getMaterial(String name) {
        if (name == null) return null;
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String filtered = name.trim();
        if (filtered.toLowerCase(Locale.ROOT).startsWith("minecraft:")) filtered = filtered.substring(10);
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return getMaterial(filtered);
    }
}
