/*
 * Treats a configured item stack as a currency. The balance is the number of matching items in a
 * player's inventory. Deposits add copies of the item and drop any overflow at the player, and
 * withdrawals take matching items only when enough are held. Matching ignores persistent data
 * keys, by comparing a stripped copy of each inventory stack with the currency item. Deposit and
 * withdraw pass their boolean result to the callback on an async scheduler task. Without an item,
 * balance reports zero and deposit and withdraw report false.
 */
package com.obsavex.playerwarps.item;

import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemCurrency extends WCurrency {

    /**
     * The currency item, set by the constructor. Its type and meta decide what matches, while each
     * request sets its own amount on a clone.
     */
    private ItemStack item;

    public ItemCurrency() {}

    public ItemCurrency(ItemStack item) {
        this.item = item;
    }

    @Override
    public boolean isEnabled() {
        return expansionConfig.getBoolean("currencies.item.enabled");
    }

    @Override
    public String getName() {
        return "Item Currency";
    }

    @Override
    public void onLoad() {}

    @Override
    public String getCurrencyName() {
        return expansionConfig.getString("currencies.item.name");
    }

    @Override
    public String getCurrencyPrefix() {
        // With no item the %item% placeholder becomes empty; otherwise it becomes the material's
        // readable name.
        return expansionConfig.getString("currencies.item.prefix").replace("%item%", item == null ? "" : getNiceItemName(item.getType()));
    }

    private static String getNiceItemName(Material icon) {
        // DIAMOND_SWORD becomes "diamond sword", and the loop then turns it into "Diamond Sword".
        StringBuilder b = new StringBuilder(icon.name().replace("_", " ").toLowerCase());
        int i = 0;
        do {
            b.replace(i, i + 1, b.substring(i, i + 1).toUpperCase());
            // The result of indexOf is -1 when no space is left, which makes i zero and ends the
            // loop; in the example, i goes from 0 to 8, then back to 0.
            i = b.indexOf(" ", i) + 1;
        } while (i > 0 && i < b.length());
        return b.toString();
    }

    @Override
    public void getBalance(WPlayer wPlayer, Consumer<Double> balanceConsumer) {
        Player player = wPlayer.getPlayer();
        // With no callback the method returns without counting anything.
        if (balanceConsumer == null) return;
        if (player == null || item == null) {
            balanceConsumer.accept(0D);
            return;
        }
        // Counts against a clone, so the stored item is not touched.
        balanceConsumer.accept(containsAtLeast(player.getInventory(), item.clone()));
    }

    @Override
    public void deposit(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
        // Results reach the caller on an async task, and a null callback drops them.
        Consumer<Boolean> asyncResponse = v -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(v));
        };
        Player player = wPlayer.getPlayer();
        if (player == null || this.item == null) {
            asyncResponse.accept(false);
            return;
        }
        ItemStack item = this.item.clone();
        // The cast truncates fractional amounts, so 2.7 deposits 2 items.
        item.setAmount((int) amount);
        List<ItemStack> itemList = new ArrayList<>();
        // Splits an item into full stacks plus a leftover stack
        BiConsumer<ItemStack, Consumer<ItemStack>> itemLoop = (items, consumer) -> {
            int count = items.getAmount();
            int maxStackSize = items.getMaxStackSize();
            int stacks = 0;
            // For 150 items with a stack size of 64, this gives two full stacks and a leftover of
            // 22.
            for (; stacks < count / maxStackSize; stacks++) {
                ItemStack itemStack = items.clone();
                itemStack.setAmount(maxStackSize);
                consumer.accept(itemStack);
            }
            int leftover = count - stacks * maxStackSize;
            if (leftover == 0) return;
            ItemStack itemStack = items.clone();
            itemStack.setAmount(leftover);
            consumer.accept(itemStack);
        };
        // Stops here for an offline player, before any task is scheduled and without a callback.
        if (!player.isOnline()) return;
        plugin.getPluginScheduler().runTaskAtLocation(player.getLocation(), task -> {
            // The addItem call returns the portions it could not place, keyed by argument index.
            // Each portion is split into stack-sized drops below.
            Map<Integer, ItemStack> map = player.getInventory().addItem(itemList.isEmpty() ? new ItemStack[]{item} : itemList.toArray(new ItemStack[0]));
            // Drop whatever did not fit into the inventory
            for (ItemStack items : map.values()) {
                itemLoop.accept(items, itemStack ->  {
                    // Drops land one block above the player's location.
                    player.getWorld().dropItemNaturally(player.getLocation().add(0, 1, 0), itemStack);
                });
            }
            asyncResponse.accept(true);
        });
    }

    @Override
    public void withdraw(WPlayer wPlayer, double amount, Consumer<Boolean> response) {
        Consumer<Boolean> asyncResponse = v -> {
            if (response == null) return;
            this.plugin.getPluginScheduler().runTaskAsync(task -> response.accept(v));
        };
        Player player = wPlayer.getPlayer();
        if (player == null || this.item == null) {
            asyncResponse.accept(false);
            return;
        }
        ItemStack item = this.item.clone();
        item.setAmount((int) amount);
        Inventory inventory = player.getInventory();
        // Nothing is taken when the player holds fewer matching items than requested.
        if (containsAtLeast(inventory, item) < item.getAmount()) {
            asyncResponse.accept(false);
            return;
        }
        // True means every requested item was taken.
        asyncResponse.accept(removeMatching(inventory, item, item.getAmount()) == 0);
    }

    // Removes up to amount matching items, ignoring persistent data, and returns how many were not found
    private int removeMatching(Inventory inventory, ItemStack itemStack, int amount) {
        ItemStack[] contents = inventory.getContents();
        // Asking for 10 items with matching slots of 6 and 8 clears the first slot and leaves 4 in
        // the second, then returns 0.
        for (int i = 0; i < contents.length && amount > 0; i++) {
            ItemStack slot = contents[i];
            // The removePBV call works on a copy, so the live stack changes only through setAmount
            // and setItem below.
            if (slot == null || !removePBV(slot).isSimilar(itemStack)) continue;
            int taken = Math.min(amount, slot.getAmount());
            amount -= taken;
            if (taken == slot.getAmount()) {
                inventory.setItem(i, null);
            } else {
                slot.setAmount(slot.getAmount() - taken);
                inventory.setItem(i, slot);
            }
        }
        return amount;
    }

    // Counts the items in the inventory that match, ignoring persistent data
    private double containsAtLeast(Inventory inventory, ItemStack itemStack) {
        // Null slots are skipped, and each non-null slot is cloned before it is stripped and
        // compared.
        return Arrays.stream(inventory.getContents()).filter(item -> item != null && removePBV(item.clone()).isSimilar(itemStack)).mapToDouble(ItemStack::getAmount).sum();
    }

    // Returns a copy of the item with all persistent data keys removed
    public static ItemStack removePBV(ItemStack item) {
        if (item == null) return null;
        item = item.clone();
        ItemMeta im = item.getItemMeta();
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        Set<NamespacedKey> keys = dataContainer.getKeys();
        // Keys are removed from the same container they came from. The meta must then be written
        // back for the copy to change.
        keys.forEach(dataContainer::remove);
        item.setItemMeta(im);
        return item;
    }
}
