/*
 * Ties player warps to SuperiorSkyblock2 islands, and is active only when that plugin is loaded
 * and the config enables it. isAuthorized returns null to allow a player, or a Runnable that sends
 * the denial message. Island creation can add a warp on the island, and disbanding removes the
 * owner's warps on that island. Teleports into locked islands, or by banned players, are
 * cancelled. Every toggle and message comes from expansionConfig under addons.superiorskyblock.
 */
package com.obsavex.playerwarps.superiorskyblock;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.events.IslandCreateEvent;
import com.bgsoftware.superiorskyblock.api.events.IslandDisbandEvent;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class SuperiorSkyBlockAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("SuperiorSkyblock2") != null &&
            expansionConfig.getBoolean("addons.superiorskyblock.enabled");
    }

    @Override
    public String getName() {
        return "SuperiorSkyBlock Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
        // onIslandNew reads this template, so it stays null until onLoad has run.
        warpNameReplacement = expansionConfig.getString("addons.superiorskyblock.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(Player player) {
        Island island = SuperiorSkyblockAPI.getIslandAt(player.getLocation());
        // A player standing outside any island is allowed unless only-land is set.
        if (island == null) {
            if (!expansionConfig.getBoolean("addons.superiorskyblock.only-land")) {
                return null;
            }
            return () -> api.sendMessage(player, expansionConfig.getString("addons.superiorskyblock.lang.not-in-island"));
        }
        boolean trustedPlayers = expansionConfig.getBoolean("addons.superiorskyblock.island-members");
        // The owner always passes, and island members pass too when island-members is enabled.
        if (island.getOwner().getUniqueId().equals(player.getUniqueId()) || (trustedPlayers && island.getIslandMembers(false).stream()
                .map(SuperiorPlayer::getUniqueId).anyMatch(x -> x.equals(player.getUniqueId())))) {
            return null;
        }
        return () -> api.sendMessage(player, expansionConfig.getString("addons.superiorskyblock.lang.dont-own-island"));
    }

    @EventHandler
    public void onIslandNew(IslandCreateEvent event) {
        if (!expansionConfig.getBoolean("addons.superiorskyblock.create")) return;
        WPlayer warpPlayer = api.getWarpPlayer(event.getPlayer().getUniqueId());
        // The name comes from the configured template with %player% replaced, so "%player%'s isle"
        // becomes "Bob's isle" for a player named Bob.
        Location loc = event.getIsland().getCenter(World.Environment.NORMAL);
        // The warp goes on the highest block at the normal-world centre, so it sits on the surface
        // column rather than at the centre's own height.
        api.createPlayerWarp(warpNameReplacement.replace("%player%", warpPlayer.getName()),
                api.createWarpLocation(loc.getWorld().getHighestBlockAt(loc).getLocation()), warpPlayer,
                WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onIslandDelete(IslandDisbandEvent event) {
        if (!expansionConfig.getBoolean("addons.superiorskyblock.delete")) return;
        for (Warp playerWarp : api.getWarpPlayer(event.getPlayer().getUniqueId()).getWarps(true)) {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Warps with no resolvable location cannot be matched to an island and are left alone.
            if (loc == null) continue;
            Island island = SuperiorSkyblockAPI.getIslandAt(loc);
            // Only warps lying on the disbanded island are removed, and the same player's warps
            // elsewhere survive.
            if (island == null || !island.equals(event.getIsland())) continue;
            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }

    @EventHandler
    public void onTeleport(PlayerWarpTeleportEvent event) {
        Player player = event.getTeleporter();
        Island island = SuperiorSkyblockAPI.getIslandAt(event.getPlayerWarp().getWarpLocation().getLocation());
        // Warps off any island, and visitors who are members, are never blocked.
        if (island == null || island.getIslandMembers(true).stream().map(SuperiorPlayer::getUniqueId)
                .anyMatch(x -> x.equals(player.getUniqueId()))) return;
        // The locked check runs first, so a banned player at a locked island gets the locked
        // message.
        if (island.isLocked()) {
            event.setCancelled(true);
            api.sendMessage(player, expansionConfig.getString("addons.superiorskyblock.lang.island-locked"));
            return;
        }
        SuperiorPlayer islandPlayer = SuperiorSkyblockAPI.getPlayer(player);
        // A non-member who is not banned may enter an unlocked island.
        if (!island.isBanned(islandPlayer)) return;
        event.setCancelled(true);
        api.sendMessage(player, expansionConfig.getString("addons.superiorskyblock.lang.island-banned"));
    }
}
