package com.obsavex.playerwarps.discord.utils;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;

public class PotionUtils {

    /**
     * True for items with potion meta: potions of every kind and tipped arrows.
     */
    public static boolean isPotion(ItemStack itemStack) {
        return itemStack.getItemMeta() instanceof PotionMeta;
    }
}
