// Stand-in for the Bukkit server API (not served): enchantments by key and legacy name.
package org.bukkit.enchantments;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class Enchantment implements Keyed {

    private static final Map<NamespacedKey, Enchantment> byKey = new LinkedHashMap<>();
    private static final Map<String, Enchantment> byName = new LinkedHashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = register("protection", "PROTECTION_ENVIRONMENTAL", 4);
    public static final Enchantment PROTECTION_FIRE = register("fire_protection", "PROTECTION_FIRE", 4);
    public static final Enchantment PROTECTION_FALL = register("feather_falling", "PROTECTION_FALL", 4);
    public static final Enchantment PROTECTION_EXPLOSIONS = register("blast_protection", "PROTECTION_EXPLOSIONS", 4);
    public static final Enchantment THORNS = register("thorns", "THORNS", 3);
    public static final Enchantment DAMAGE_ALL = register("sharpness", "DAMAGE_ALL", 5);
    public static final Enchantment KNOCKBACK = register("knockback", "KNOCKBACK", 2);
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", "FIRE_ASPECT", 2);
    public static final Enchantment LOOT_BONUS_MOBS = register("looting", "LOOT_BONUS_MOBS", 3);
    public static final Enchantment DIG_SPEED = register("efficiency", "DIG_SPEED", 5);
    public static final Enchantment SILK_TOUCH = register("silk_touch", "SILK_TOUCH", 1);
    public static final Enchantment DURABILITY = register("unbreaking", "DURABILITY", 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = register("fortune", "LOOT_BONUS_BLOCKS", 3);
    public static final Enchantment ARROW_DAMAGE = register("power", "ARROW_DAMAGE", 5);
    public static final Enchantment ARROW_INFINITE = register("infinity", "ARROW_INFINITE", 1);
    public static final Enchantment LUCK = register("luck_of_the_sea", "LUCK", 3);
    public static final Enchantment MENDING = register("mending", "MENDING", 1);

    private final NamespacedKey key;
    private final String name;
    private final int maxLevel;

    protected Enchantment(NamespacedKey key, String name, int maxLevel) {
        this.key = key;
        this.name = name;
        this.maxLevel = maxLevel;
    }

    private static Enchantment register(String key, String name, int maxLevel) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key), name, maxLevel);
        byKey.put(enchantment.key, enchantment);
        byName.put(name, enchantment);
        byName.put(key.toUpperCase(Locale.ROOT), enchantment);
        return enchantment;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getStartLevel() {
        return 1;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + name + "]";
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : byKey.get(key);
    }

    @Deprecated
    public static Enchantment getByName(String name) {
        return name == null ? null : byName.get(name.toUpperCase(Locale.ROOT));
    }

    public static Enchantment[] values() {
        Collection<Enchantment> all = byKey.values();
        return all.toArray(new Enchantment[0]);
    }
}
