package com.obsavex.playerwarps.api.warp;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A warp category from the category file. The teleport price is -1 when the category sets none.
 */
public abstract class WCategory {

    public abstract String getName();

    public abstract String getPermission();

    public abstract boolean hasPermission(CommandSender sender);

    public abstract ItemStack getIcon();

    public abstract int getPurgeTime();

    public abstract int getRemoveDaysTime();

    public abstract double getTeleportPrice();

    public abstract List<Warp> getWarps(boolean locked, Player viewer);
}
