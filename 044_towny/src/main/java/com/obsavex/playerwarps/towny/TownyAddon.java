/*
 * Links player warps to Towny towns. It decides whether a player may act based on the town they
 * stand in. It cancels a teleport when the teleporter's nation lists the destination town's nation
 * as an enemy. It removes warps when a town is deleted, a plot is unclaimed or a resident leaves.
 * The event handlers all route into two deleteTown overloads: the town-wide one walks every
 * resident, and the per-player one filters that player's warps by town and, when a block is given,
 * by chunk. Keys under addons.towny in the expansion config switch each behaviour.
 */
package com.obsavex.playerwarps.towny;

import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.event.PreDeleteTownEvent;
import com.palmergames.bukkit.towny.event.town.TownPreRemoveResidentEvent;
import com.palmergames.bukkit.towny.event.town.TownPreUnclaimEvent;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class TownyAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // Both conditions must hold, so with Towny absent the addon stays off even if the config
        // flag is true.
        return Bukkit.getPluginManager().getPlugin("Towny") != null && this.expansionConfig.getBoolean("addons.towny.enabled");
    }

    @Override
    public String getName() {
        return "Towny Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
    public Runnable isAuthorized(Player player) {
        Town town = TownyAPI.getInstance().getTown(player.getLocation());
        // A null return means authorized, while a returned Runnable is the refusal action. Outside
        // any town the player is refused only when only-land is set.
        if (town == null) {
            if (!this.expansionConfig.getBoolean("addons.towny.only-land"))
                return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.towny.lang.not-in-town"));
        }

        boolean townResidents = this.expansionConfig.getBoolean("addons.towny.town-residents");
        // The mayor always passes. Other residents pass only when town-residents is true, and
        // non-residents never pass.
        if (!town.getMayor().getUUID().equals(player.getUniqueId()) && (!townResidents || !town.hasResident(player.getUniqueId())))
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.towny.lang.dont-own-town"));

        return null;
    }

    @EventHandler
    public void onTownDelete(PreDeleteTownEvent event) {
        this.deleteTown(event.getTown(), null);
    }

    @EventHandler
    public void onUnclaim(TownPreUnclaimEvent event) {
        this.deleteTown(event.getTown(), event.getTownBlock());
    }

    @EventHandler
    public void onLeave(TownPreRemoveResidentEvent event) {
        // Handles only the leaving resident's warps in this town.
        if (!this.expansionConfig.getBoolean("addons.towny.delete")) return;
        // Passing no block removes that resident's warps anywhere in the town, not in one chunk.
        this.deleteTown(event.getTown(), event.getResident().getUUID(), null);
    }

    @EventHandler
    public void onTeleport(PlayerWarpTeleportEvent event) {
        if (!this.expansionConfig.getBoolean("addons.towny.cancel-enemy-teleport")) return;

        Town townLocation = TownyAPI.getInstance().getTown(event.getPlayerWarp().getWarpLocation().getLocation());
        if (townLocation == null) return;

        Town town = this.getTownFromResident(event.getTeleporter());
        if (town == null) return;

        try {
            // Any exception from these nation lookups is caught below and leaves the teleport
            // uncancelled.
            if (!town.getNation().getEnemies().contains(townLocation.getNation()))
                return;

            event.setCancelled(true);
            this.api.sendMessage(event.getTeleporter(),
                this.expansionConfig.getString("addons.towny.lang.town-teleport-enemy"));
        } catch (Exception exception) {
            return;
        }
    }

    private void deleteTown(Town townEvent, TownBlock townBlock) {
        if (!this.expansionConfig.getBoolean("addons.towny.delete")) return;

        townEvent.getResidents().forEach(player -> {
            this.deleteTown(townEvent, player.getUUID(), townBlock);
        });
    }

    /**
     * Example: unclaiming the block at (3, -2) removes a warp in chunk (3, -2) of that town but
     * keeps one in chunk (4, -2).
     */
    private void deleteTown(Town townEvent, UUID uuid, TownBlock townBlock) {
        this.api.getWarpPlayer(uuid).getWarps(true).forEach(playerWarp -> {
            Location loc = playerWarp.getWarpLocation().getLocation();
            if (loc == null) return;

            Town town = TownyAPI.getInstance().getTown(loc);
            if (!townEvent.equals(town)) return;

            // The block's x and z are used directly as chunk coordinates in the warp's world.
            Chunk chunk = townBlock == null ? null
                : loc.getWorld().getChunkAt(townBlock.getX(), townBlock.getZ());
            if (chunk != null && !chunk.equals(loc.getChunk()))
                return;

            playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        });
    }

    private Town getTownFromResident(Player player) {
        try {
            // A failed lookup yields null, so onTeleport skips the enemy check instead of failing.
            return TownyAPI.getInstance().getTown(player);
        } catch (Exception e) {
            return null;
        }
    }
}
