// Stand-in for the Bukkit server API (not served): a potion effect and the colour it gives potions.
package org.bukkit.potion;

import org.bukkit.Color;

public class PotionEffectType {

    private final Color color;

    private PotionEffectType(int rgb) {
        this.color = Color.fromRGB(rgb);
    }

    public Color getColor() {
        return color;
    }
}
