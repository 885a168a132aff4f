package com.obsavex.playerwarps.api.warp;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;

/**
 * The icon of a warp: an optional custom item, and the warp's tokens filled into lore lines.
 */
public abstract class WIcon {

    public abstract ItemStack getWarpIcon();

    /**
     * Null clears the custom icon.
     */
    public abstract void setWarpIcon(ItemStack icon);

    public abstract List<String> replaceLore(List<String> lore);

    /**
     * A non-null description is put into [desc] before the warp's tokens are filled.
     */
    public List<String> replaceLore(List<String> lore, String description) {
        return this.replaceLore(description == null ? lore : lore.stream()
                .map(line -> line.replace("[desc]", description)).collect(Collectors.toList()));
    }
}
