/*
 * Models one configured warp category whose name, icon, permission, teleport price and purge and
 * removal times come from the categories configuration under category.category-items.<name>. The
 * icon is built once in the constructor. Permission, price and the two times are read from the
 * config on every call. The first category in the plugin's list acts as a catch-all in getWarps,
 * and the static helpers reduce a warp's category list to a single price or time.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;

import java.util.Comparator;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CategoryImpl extends WCategory {
    private final String name;
    private final ItemStack icon;
    private final PlayerWarpsImpl plugin;

    public CategoryImpl(String category) {
        this.plugin = PlayerWarpsImpl.getInstance();
        this.name = category;
        // The icon is built once from this category's own section, and getIcon hands out copies of
        // it.
        this.icon = ItemUtils.createItem(ConfigUtils.getCategories().getConfigurationSection("category").getConfigurationSection("category-items." + category), true);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Warp> getWarps(boolean hidden, Player player) {
        // The first registered category acts as the catch-all and is served by filterWarps rather
        // than by membership. It leaves out a warp only when none of its categories is open to
        // the player, as the warp name completions do.
        if (this.plugin.getWarpCategories().get(0).equals(this)) {
            return this.plugin.filterWarps(hidden, warp -> !this.hasPermission(player) || !warp.getWarpCategory().isEmpty() && warp.getWarpCategory().stream().noneMatch(category -> category.hasPermission(player)));
        }
        // Every other category lists only warps whose own category list contains this instance,
        // matched with equals.
        List<Warp> playerWarps =  this.plugin.getPlayerWarps(hidden);
        playerWarps.removeIf(warp -> !warp.getWarpCategory().contains(this));
        return playerWarps;
    }

    @Override
    public boolean hasPermission(CommandSender sender) {
        // A missing sender gets no access, and an empty permission string opens the category to
        // everyone.
        if (sender == null) return false;
        String permission = this.getPermission();
        if (permission.isEmpty()) return true;
        return sender.hasPermission(permission);
    }

    @Override
    public String getPermission() {
        return ConfigUtils.getMessage(ConfigUtils.getCategories(), "category.category-items." + this.name + ".permission");
    }

    @Override
    public double getTeleportPrice() {
        // -1 marks a category with no price set, and getMinTeleportPrice filters that value out.
        return ConfigUtils.getCategories().getDouble("category.category-items." + this.name + ".teleport-price", -1);
    }

    @Override
    public int getPurgeTime() {
        int purgeTime = ConfigUtils.getCategories().getInt("category.category-items." + this.name + ".purge-time", -1);
        // A category without its own purge-time falls back to the global setting: the absent key
        // yields -1, so settings.remove.purge.time is returned.
        return purgeTime == -1 ? ConfigUtils.getSettings().getInt("settings.remove.purge.time") : purgeTime;
    }

    @Override
    public int getRemoveDaysTime() {
        int removeDays = ConfigUtils.getCategories().getInt("category.category-items." + this.name + ".remove-days-time", -1);
        return removeDays == -1 ? ConfigUtils.getSettings().getInt("settings.remove.remove-days.time") : removeDays;
    }

    @Override
    public ItemStack getIcon() {
        // Returns a copy so callers can't change the cached icon.
        return (icon == null ? null : icon.clone());
    }

    /**
     * Returns the lowest price set among the categories; for example prices -1, 50 and 20 give 20.
     * It returns -1.0 when no category sets a price.
     */
    public static double getMinTeleportPrice(List<WCategory> categories) {
        return categories.stream()
                .filter(cat -> cat.getTeleportPrice() != -1)
                .min(Comparator.comparingDouble(WCategory::getTeleportPrice))
                .map(WCategory::getTeleportPrice).orElse(-1.0);
    }

    /**
     * CategoryImpl's getPurgeTime already falls back to the global time, so for its instances the
     * -1 filter drops a category only when that global value is also -1. An empty list returns
     * min.
     */
    public static int getMinPurgeTime(List<WCategory> categories, int min) {
        return categories.stream()
                .filter(cat -> cat.getPurgeTime() != -1)
                .min(Comparator.comparingDouble(WCategory::getPurgeTime))
                .map(WCategory::getPurgeTime).orElse(min);
    }

    public static int getMinRemoveDaysTime(List<WCategory> categories, int min) {
        return categories.stream()
                .filter(cat -> cat.getRemoveDaysTime() != -1)
                .min(Comparator.comparingDouble(WCategory::getRemoveDaysTime))
                .map(WCategory::getRemoveDaysTime).orElse(min);
    }
}
