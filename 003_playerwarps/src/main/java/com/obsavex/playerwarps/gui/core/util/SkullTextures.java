package com.obsavex.playerwarps.gui.core.util;

import com.mojang.authlib.GameProfile;
import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.core.handler.GuiHook;
import com.obsavex.playerwarps.gui.core.skull.SkullCache;
import com.obsavex.playerwarps.skin.SkinLoader;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Gives skull icons the skin of the owner recorded in SkullCache: through the owning player by
 * default, or, with the "SkinsRestorer" skin handler, through the SkinsRestorer profile written
 * into the skull meta.
 */
public final class SkullTextures {

    private static String skinHandler;
    private static Field profileField;

    private SkullTextures() {
    }

    /**
     * The profile field is looked up on the skull item's meta class, and only on a CraftBukkit
     * server.
     */
    public static void setup(String handler, Class<?> craftServer, ItemStack skullItem, Class<?> gameProfileSerializer) {
        skinHandler = handler;
        profileField = null;
        if (craftServer == null || skullItem == null || skullItem.getItemMeta() == null) return;
        try {
            Field field = skullItem.getItemMeta().getClass().getDeclaredField("profile");
            field.setAccessible(true);
            profileField = field;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the same item, its meta changed when it is a recorded skull. Bedrock owners, named
     * with the geyser prefix, keep the plain head.
     */
    public static ItemStack apply(ItemStack item) {
        if (item == null || SkullCache.skullOwners.isEmpty()) return item;
        SkullCache.SkullOwner owner = SkullCache.skullOwners.remove(item.hashCode());
        if (owner == null || owner.getUuid() == null || !(item.getItemMeta() instanceof SkullMeta)) return item;
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        Function<Object, String> prefixHook = GuiManager.getInstance().getRegistry().get(GuiHook.SKULL_GEYSER_PREFIX);
        String prefix = prefixHook == null ? null : prefixHook.apply(owner);
        if (owner.getName() != null && prefix != null && !prefix.isEmpty() && owner.getName().startsWith(prefix)) {
            return item;
        }
        if ("SkinsRestorer".equalsIgnoreCase(skinHandler) && profileField != null) {
            SkinLoader.cacheSkin(owner.getUuid());
            GameProfile profile = SkullCache.profiles.get(owner.getUuid());
            try {
                if (profile != null) {
                    profileField.set(meta, profile);
                    item.setItemMeta(meta);
                    return item;
                }
            } catch (Throwable ignored) {
            }
        }
        try {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(owner.getUuid()));
        } catch (NoSuchMethodError e) {
            meta.setOwner(owner.getName()); // setOwningPlayer is missing before 1.12
        }
        item.setItemMeta(meta);
        return item;
    }
}
