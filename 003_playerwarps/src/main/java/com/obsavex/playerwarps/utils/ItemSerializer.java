package com.obsavex.playerwarps.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * The format of the warps table's icon column: the item count, then each item, written with
 * Bukkit's object stream and encoded in base64.
 */
public final class ItemSerializer {

    private ItemSerializer() {
    }

    public static String serialize(ItemStack[] items) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes);
            output.writeInt(items.length);
            for (ItemStack item : items) {
                output.writeObject(item);
            }
            output.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to save the item stacks", e);
        }
    }

    /**
     * A null column (a warp without a custom icon) gives one null item.
     */
    public static ItemStack[] deserialize(String data) {
        if (data == null) return new ItemStack[1];
        try {
            BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
            ItemStack[] items = new ItemStack[input.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = (ItemStack) input.readObject();
            }
            input.close();
            return items;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to load the item stacks", e);
        }
    }
}
