package com.obsavex.playerwarps;

import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.item.ItemCurrency;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/** Another plug-in, packed into a jar by CurrenciesIT: it hands PlayerWarps the item currency, paying in diamonds. */
public class ItemHandingPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        PlayerWarpsAPI.getInstance(api -> api.getExpansionRegistry().registerExpansion(new ItemCurrency(new ItemStack(Material.DIAMOND))));
    }
}
