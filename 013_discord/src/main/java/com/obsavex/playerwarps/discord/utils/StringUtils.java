package com.obsavex.playerwarps.discord.utils;

import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

public class StringUtils {

    /**
     * The potion's colour as the image service takes it ("rgb:RRGGBB"): its custom colour, else
     * that of its effect, else the blue of water.
     */
    public static String colorToHex(PotionMeta meta, PotionType potionType) {
        Color color = meta.hasColor() ? meta.getColor()
                : potionType.getEffectType() != null ? potionType.getEffectType().getColor() : Color.fromRGB(0x385DC6);
        return String.format("rgb:%06X", color.asRGB());
    }
}
