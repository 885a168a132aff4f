// Stand-in for the Bukkit server API (not served): the base type of a potion.
package org.bukkit.potion;

public enum PotionType {
    WATER(null);

    private final PotionEffectType effectType;

    PotionType(PotionEffectType effectType) {
        this.effectType = effectType;
    }

    /** Null for water. */
    public PotionEffectType getEffectType() {
        return effectType;
    }
}
