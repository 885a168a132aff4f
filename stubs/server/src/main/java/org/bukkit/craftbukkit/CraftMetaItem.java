// Stand-in for the Bukkit server (not served): the item meta of any item.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

@SerializableAs("ItemMeta")
public class CraftMetaItem implements ItemMeta {

    private String displayName;
    private String localizedName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();

    public CraftMetaItem() {
    }

    public CraftMetaItem(CraftMetaItem meta) {
        if (meta == null) return;
        this.displayName = meta.displayName;
        this.localizedName = meta.localizedName;
        this.lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
        this.customModelData = meta.customModelData;
        this.enchantments = new LinkedHashMap<>(meta.enchantments);
        this.flags = meta.flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(meta.flags);
        this.unbreakable = meta.unbreakable;
        this.persistentDataContainer = meta.persistentDataContainer.copy();
    }

    /** True when nothing is set, so the item counts as having no meta. */
    public boolean isEmpty() {
        return displayName == null && localizedName == null && lore == null && customModelData == null && enchantments.isEmpty()
                && flags.isEmpty() && !unbreakable && persistentDataContainer.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return customModelData;
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        if (!ignoreRestrictions && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag f : itemFlags) flags.add(f);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    @Override
    public CraftMetaItem clone() {
        return new CraftMetaItem(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (displayName != null) map.put("display-name", displayName);
        if (localizedName != null) map.put("loc-name", localizedName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (!enchantments.isEmpty()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) enchants.put(e.getKey().getName(), e.getValue());
            map.put("enchants", enchants);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (ItemFlag f : flags) names.add(f.name());
            map.put("ItemFlags", names);
        }
        if (unbreakable) map.put("Unbreakable", true);
        if (!persistentDataContainer.isEmpty()) map.put("PublicBukkitValues", persistentDataContainer.toMap());
        return map;
    }

    String metaType() {
        return "UNSPECIFIC";
    }

    void readFrom(Map<String, Object> map) {
        if (map.get("display-name") != null) displayName = map.get("display-name").toString();
        if (map.get("loc-name") != null) localizedName = map.get("loc-name").toString();
        if (map.get("lore") instanceof List) {
            lore = new ArrayList<>();
            for (Object o : (List<?>) map.get("lore")) lore.add(String.valueOf(o));
        }
        if (map.get("custom-model-data") instanceof Number) customModelData = ((Number) map.get("custom-model-data")).intValue();
        if (map.get("enchants") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("enchants")).entrySet()) {
                Enchantment ench = Enchantment.getByName(e.getKey().toString());
                if (ench == null) ench = Enchantment.getByKey(NamespacedKey.fromString(e.getKey().toString().toLowerCase()));
                if (ench != null && e.getValue() instanceof Number) enchantments.put(ench, ((Number) e.getValue()).intValue());
            }
        }
        if (map.get("ItemFlags") instanceof List) {
            for (Object o : (List<?>) map.get("ItemFlags")) {
                try {
                    flags.add(ItemFlag.valueOf(o.toString()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        if (map.get("PublicBukkitValues") instanceof Map) persistentDataContainer.putAll((Map<?, ?>) map.get("PublicBukkitValues"));
    }

    public static ItemMeta deserialize(Map<String, Object> map) {
        // Any meta-type other than SKULL, even a missing or unknown one, gives plain item meta
        // here, where the server throws IllegalArgumentException for a type it does not know.
        CraftMetaItem meta = "SKULL".equals(map.get("meta-type")) ? new CraftMetaSkull() : new CraftMetaItem();
        meta.readFrom(map);
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        CraftMetaItem that = (CraftMetaItem) o;
        return unbreakable == that.unbreakable && Objects.equals(displayName, that.displayName)
                && Objects.equals(localizedName, that.localizedName) && Objects.equals(lore, that.lore)
                && Objects.equals(customModelData, that.customModelData) && enchantments.equals(that.enchantments)
                && flags.equals(that.flags) && persistentDataContainer.equals(that.persistentDataContainer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, localizedName, lore, customModelData, enchantments, flags, unbreakable, persistentDataContainer);
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }
}
