/*
 * Links player warps to IridiumSkyblock islands: it limits warp placement to islands the player
 * owns or belongs to, and can create a warp at a new island's center and remove warps on a deleted
 * island. Each behavior is switched by a flag under addons.iridiumskyblock in the expansion
 * config. onLoad must run before island creation, since it registers the handlers and reads the
 * warp name template.
 */
package com.obsavex.playerwarps.iridiumskyblock;

import com.iridium.iridiumskyblock.api.IridiumSkyblockAPI;
import com.iridium.iridiumskyblock.api.IslandCreateEvent;
import com.iridium.iridiumskyblock.api.IslandDeleteEvent;
import com.iridium.iridiumskyblock.database.Island;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class IridiumSkyblockAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // Active only when the IridiumSkyblock plugin is loaded and the config flag is on.
        return Bukkit.getPluginManager().getPlugin("IridiumSkyblock") != null && this.expansionConfig.getBoolean("addons.iridiumskyblock.enabled");
    }

    @Override
    public String getName() {
        return "IridiumSkyblock Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);

        this.warpNameReplacement = this.expansionConfig.getString("addons.iridiumskyblock.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(Player player) {
        IridiumSkyblockAPI api = IridiumSkyblockAPI.getInstance();
        Island island = api.getIslandViaLocation(player.getLocation()).orElse(null);

        if (island == null) {
            // Standing outside every island is allowed unless only-land is set.
            if (!this.expansionConfig.getBoolean("addons.iridiumskyblock.only-land")) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.iridiumskyblock.lang.not-in-island"));
        }

        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.iridiumskyblock.island-members");
        // Refused unless the player owns the island, or island-members is on and any member's UUID
        // matches; a member with island-members off is refused.
        if (!island.getOwner().getUuid().equals(player.getUniqueId()) && !(trustedPlayers && !island.getMembers().stream().noneMatch(x -> x.getUuid().equals(player.getUniqueId())))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.iridiumskyblock.lang.dont-own-island"));
        }
        return null;
    }

    @EventHandler
    public void onIslandCreate(IslandCreateEvent event) {
        if (!this.expansionConfig.getBoolean("addons.iridiumskyblock.create")) return;
        WPlayer player = api.getWarpPlayer(event.getUser().getUuid());
        Island island = event.getUser().getIsland().orElse(null);

        // With no island on the user, no warp is made.
        if (island == null) return;
        World world = IridiumSkyblockAPI.getInstance().getWorld();

        // The name is the template with %player% replaced by the user's name.
        api.createPlayerWarp(
                this.warpNameReplacement.replace("%player%", player.getName()),
                this.api.createWarpLocation(island.getCenter(world)),
                player,
                WarpType.NORMAL,
                player.getPlayer(),
                null
        );
    }

    @EventHandler
    public void onIslandDelete(IslandDeleteEvent event) {
        if (!this.expansionConfig.getBoolean("addons.iridiumskyblock.delete")) return;

        // Only the owner's warps are checked; each one whose location falls on the deleted island
        // is removed, and those elsewhere or without a location are kept.
        for (Warp warp : api.getWarpPlayer(event.getIsland().getOwner().getUuid()).getWarps(true)) {
            Location loc = warp.getWarpLocation().getLocation();
            if (loc == null) continue;

            Island island = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).orElse(null);

            if (island == null || !island.equals(event.getIsland())) continue;
            warp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }
}
