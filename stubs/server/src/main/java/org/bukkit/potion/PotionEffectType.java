// Stand-in for the Bukkit server API (not served): a potion effect and the colour it gives potions.
package org.bukkit.potion;

import org.bukkit.Color;

public class PotionEffectType {

    public static final PotionEffectType SPEED = new PotionEffectType(0x33EBFF);
    public static final PotionEffectType INSTANT_HEALTH = new PotionEffectType(0xF82423);

    private final Color color;

    private PotionEffectType(int rgb) {
        this.color = Color.fromRGB(rgb);
    }

    public Color getColor() {
        return color;
    }
}
