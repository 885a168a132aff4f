/*
 * Imports warps from the PlayerWarp plugin's YAML data file into this plugin once its API instance
 * is ready. Each key under "warps" that has an owner id becomes a normal warp at the stored
 * location, owned by that player and created on behalf of the console. A callback then copies the
 * visit count, the disabled flag and the icon material onto the new warp.
 */
package com.obsavex.playerwarps.playerwarps;

import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.api.expansion.WConverter;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.io.File;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class PLAYERWARPSConverter extends WConverter {

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("PlayerWarp") != null && this.expansionConfig.getBoolean("converters.playerwarps.enabled");
    }

    @Override
    public String getName() {
        return "PLAYERWARPS Converter";
    }

    @Override
    public void onLoad() {
        PlayerWarpsAPI.getInstance(instance -> {
            FileConfiguration pwarp = new YamlConfiguration();
            try {
                // If loading fails, the trace is printed and the configuration stays empty, so the
                // null section check below ends the import.
                pwarp.load("plugins" + File.separator + "PlayerWarp" + File.separator + "data.yml");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ConfigurationSection section = pwarp.getConfigurationSection("warps");
            if (section == null) return;
            section.getKeys(false).forEach(warps -> {
                String uuid = pwarp.getString("warps." + warps + ".owner-id");
                // Entries without an owner id are skipped.
                if (uuid == null) return;
                WPlayer warpPlayer = api.getWarpPlayer(UUID.fromString(uuid));
                Location location = pwarp.getLocation("warps." + warps + ".loc");
                api.createPlayerWarp(warps, api.createWarpLocation(location), warpPlayer, WarpType.NORMAL, Bukkit.getConsoleSender(), playerWarp -> {
                    // A missing visits value reads as 0, and a missing disabled flag reads as
                    // false, leaving the warp unlocked.
                    playerWarp.getWarpVisit().setWarpVisits(pwarp.getInt("warps." + warps + ".visits"), 0);
                    playerWarp.setWarpLocked(pwarp.getBoolean("warps." + warps + ".disabled"));
                    String item = pwarp.getString("warps." + warps + ".item");
                    if (item == null) return;
                    // matchMaterial returns null for unknown names, which leaves the warp's icon
                    // unchanged.
                    Material material = Material.matchMaterial(item);
                    if (material == null) return;
                    playerWarp.getWarpIcon().setWarpIcon(new ItemStack(material, 1));
                });
            });
        });
    }
}
