package com.obsavex.playerwarps.utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.integration.hook.PlaceholderApiHook;
import com.obsavex.playerwarps.item.SkullMetaApplier;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds items from config sections (material, data, amount, name, lore, glowing, item-flags and,
 * for skulls, owner and texture) and reads slots.
 */
public final class ItemUtils {

    /**
     * Applied to the meta of every skull built from a section. The first one sets the skull's
     * owner (a player name) or texture (a base64 texture value).
     */
    public static final List<SkullMetaApplier> metaAppliers = new ArrayList<>(Collections.singletonList((item, meta, section) -> {
        String owner = section.getString("owner");
        if (owner != null) ((SkullMeta) meta).setOwner(owner);
        String texture = section.getString("texture");
        if (texture == null) return;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(texture.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", texture));
        try {
            Field field = meta.getClass().getDeclaredField("profile");
            field.setAccessible(true);
            field.set(meta, profile);
        } catch (ReflectiveOperationException ignored) {
            // A server whose skull meta holds no profile field shows the plain skull.
        }
    }));

    public static final ItemStack SKULL_ITEM = new ItemStack(getSkullMaterial(), 1, (short) 3);

    private ItemUtils() {
    }

    public static ItemStack createItem(ConfigurationSection section, boolean glow) {
        return createItem(section, null, null, glow);
    }

    public static ItemStack loadItem(ConfigurationSection section, boolean glow) {
        return createItem(section, glow);
    }

    /**
     * Returns null for a missing section or an unknown material. The name and lore operators,
     * when given, change the config text before it is coloured; glowing is honoured only when
     * glow is true.
     */
    public static ItemStack createItem(ConfigurationSection section, UnaryOperator<String> name,
                                       UnaryOperator<List<String>> lore, boolean glow) {
        if (section == null) return null;
        Material material = Material.matchMaterial(section.getString("material", ""));
        if (material == null) return null;
        ItemStack item = new ItemStack(material, section.getInt("amount", 1), (short) section.getInt("data"));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        String displayName = section.getString("name");
        if (displayName != null) meta.setDisplayName(ColorUtils.colorize(name == null ? displayName : name.apply(displayName)));
        List<String> lines = section.getStringList("lore");
        meta.setLore(MessageSender.colorize(lore == null ? lines : lore.apply(lines)));
        if (glow && section.getBoolean("glowing")) {
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        section.getStringList("item-flags").forEach(flag -> {
            try {
                meta.addItemFlags(ItemFlag.valueOf(flag));
            } catch (IllegalArgumentException ignored) {
                // Unknown flag name on this server version; skip it.
            }
        });
        if (meta instanceof SkullMeta) metaAppliers.forEach(applier -> applier.apply(item, meta, section));
        item.setItemMeta(meta);
        return item;
    }

    public static List<Integer> getSlots(ConfigurationSection section, String path) {
        return getSlots(section, path, null);
    }

    /**
     * Reads a slot, a list of slots or "first-last" ranges. With a player, PlaceholderAPI
     * placeholders in the values are resolved for them first. A missing section or path gives an
     * empty list.
     */
    public static List<Integer> getSlots(ConfigurationSection section, String path, Player player) {
        List<Integer> slots = new ArrayList<>();
        if (section == null || !section.contains(path)) return slots;
        List<String> values = section.isList(path) ? section.getStringList(path) : Collections.singletonList(section.getString(path));
        for (String value : values) {
            if (player != null) value = new PlaceholderApiHook().setPlaceholders(player, value);
            // The range separator is looked for after the first character, so "-1" stays a
            // single slot.
            int separator = value.indexOf('-', 1);
            if (separator == -1) {
                slots.add(Integer.parseInt(value.trim()));
                continue;
            }
            int last = Integer.parseInt(value.substring(separator + 1).trim());
            for (int slot = Integer.parseInt(value.substring(0, separator).trim()); slot <= last; slot++) {
                slots.add(slot);
            }
        }
        return slots;
    }

    public static boolean meetsRequirements(Player player, List<ClickRequirement> requirements) {
        return requirements == null || requirements.stream().allMatch(requirement -> requirement.check(player));
    }

    /**
     * A stack in the inventory similar to item, when the similar stacks hold at least amount
     * items in total; null otherwise. Nothing is removed.
     */
    public static ItemStack findItem(Inventory inventory, int amount, ItemStack item) {
        ItemStack found = null;
        int total = 0;
        for (ItemStack stack : inventory.getContents()) {
            if (stack == null || !stack.isSimilar(item)) continue;
            found = stack;
            total += stack.getAmount();
        }
        return total >= amount ? found : null;
    }

    public static Material getSkullMaterial() {
        Material material = Material.getMaterial("PLAYER_HEAD");
        return material == null ? Material.getMaterial("SKULL_ITEM") : material;
    }

    /**
     * Menu items hide their attribute lines.
     */
    public static void applyDefaults(ItemMeta meta) {
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
    }

    /**
     * Stores value on the item under key ("item" when null), which makes items with different
     * values unequal.
     */
    public static ItemStack tagItem(ItemStack item, String key, String value) {
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(PlayerWarpsPlugin.getInstance(), key == null ? "item" : key), PersistentDataType.STRING, value);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * An item in the base64 form of the warps table's icon column (see ItemSerializer).
     */
    public static ItemStack deserialize(String data) {
        return ItemSerializer.deserialize(data)[0];
    }
}
