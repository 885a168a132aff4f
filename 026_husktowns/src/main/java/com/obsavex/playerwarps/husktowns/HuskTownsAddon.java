/*
 * Links player warps to HuskTowns claims and reads every setting from expansionConfig under
 * addons.husktowns. isAuthorized approves or refuses warp creation based on the claim where the
 * player stands, and onCreate cancels creation inside towns below a configured level. Founding a
 * town creates a warp for its founder. Disbanding a town or unclaiming a chunk removes member
 * warps inside that town's land. onLoad registers the listeners and caches the warp name template
 * used by onTownCreate.
 */
package com.obsavex.playerwarps.husktowns;

import com.obsavex.playerwarps.api.events.PlayerWarpCreateEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.william278.husktowns.api.HuskTownsAPI;
import net.william278.husktowns.claim.TownClaim;
import net.william278.husktowns.events.TownCreateEvent;
import net.william278.husktowns.events.TownDisbandEvent;
import net.william278.husktowns.events.UnClaimEvent;
import net.william278.husktowns.town.Town;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class HuskTownsAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // The addon is active only when the HuskTowns plugin is loaded and the enabled flag is
        // true.
        return Bukkit.getPluginManager().getPlugin("HuskTowns") != null && this.expansionConfig.getBoolean("addons.husktowns.enabled");
    }

    @Override
    public String getName() {
        return "HuskTowns Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getPluginManager().registerEvents(this, this.plugin);
        // The template is read once here, so onTownCreate relies on onLoad having run first.
        this.warpNameReplacement = this.expansionConfig.getString("addons.husktowns.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(Player player) {
        // Resolves the town owning the claim at the player's current position, or null when the
        // spot is unclaimed.
        Town town = HuskTownsAPI.getInstance().getClaimAt(player.getLocation()).map(TownClaim::town).orElse(null);
        if (town == null) {
            // A null return means creation is allowed, and a Runnable is the refusal action.
            // Outside any claim, creation passes unless only-land is set.
            if (!this.expansionConfig.getBoolean("addons.husktowns.only-land"))
                return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.husktowns.lang.not-in-town"));
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.husktowns.trusted-members");
        // The mayor always passes. Other members pass only while the trusted-members option is on,
        // so a plain member with it off is refused.
        if (!town.getMayor().equals(player.getUniqueId()) && !(trustedPlayers && town.getMembers().containsKey(player.getUniqueId()))) {
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.husktowns.lang.dont-own-town"));
        }
        return null;
    }

    @EventHandler
    public void onCreate(PlayerWarpCreateEvent event) {
        // Creators that are not players skip the level check.
        if (!(event.getCreator() instanceof Player)) return;
        Player player = (Player) event.getCreator();
        Town town = HuskTownsAPI.getInstance().getClaimAt(player.getLocation()).map(TownClaim::town).orElse(null);
        if (town == null) return;
        int level = town.getLevel();
        // A level at or above the requirement passes. For example, with required-level 3, a level
        // 2 town cancels the event.
        if (level >= this.expansionConfig.getInt("addons.husktowns.required-level")) return;
        event.setCancelled(true);
        this.api.sendMessage(player, this.expansionConfig.getString("addons.husktowns.lang.not-required-level"));
    }

    @EventHandler
    public void onTownCreate(TownCreateEvent event) {
        if (!this.expansionConfig.getBoolean("addons.husktowns.create")) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(event.getPlayer().getUniqueId());
        // The warp is placed where the founder stands. With a template of "%player%-town" and the
        // name Steve, the warp is named "Steve-town".
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()), this.api.createWarpLocation(event.getPlayer().getLocation()), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onTownDisband(TownDisbandEvent event) {
        // The delete flag is checked inside deleteTown, not here.
        this.deleteTown(event.getTown());
    }

    @EventHandler
    public void onUnclaim(UnClaimEvent event) {
        if (!this.expansionConfig.getBoolean("addons.husktowns.delete")) return;
        Town oldTown = event.getTown();
        int chunkX = event.getTownClaim().claim().getChunk().getX();
        int chunkZ = event.getTownClaim().claim().getChunk().getZ();
        // Remove only member warps that lie inside the unclaimed chunk of the town
        oldTown.getMembers().keySet().stream().flatMap(uuid -> this.api.getWarpPlayer(uuid).getWarps(true).stream()).forEach(playerWarp -> {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Shifting a block coordinate right by 4 floors it to a chunk coordinate, so block x
            // -1 gives chunk -1 and block x 17 gives chunk 1.
            if (loc == null || (loc.getBlockX() >> 4) != chunkX || (loc.getBlockZ() >> 4) != chunkZ) return;
            Town town = HuskTownsAPI.getInstance().getClaimAt(loc).map(TownClaim::town).orElse(null);
            // Towns are matched by id rather than by object identity.
            if (town != null && town.getId() == oldTown.getId()) {
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
            }
        });
    }

    public void deleteTown(Town oldTown) {
        if (!this.expansionConfig.getBoolean("addons.husktowns.delete")) return;
        List<UUID> uuids = new ArrayList<>(oldTown.getMembers().keySet().stream().map(x -> Bukkit.getOfflinePlayer(x).getUniqueId()).collect(Collectors.toList()));
        // Remove every member warp that lies inside the old town's claims
        uuids.stream().flatMap(uuid -> this.api.getWarpPlayer(uuid).getWarps(true).stream()).forEach(playerWarp -> {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Warps whose location cannot be resolved are skipped rather than removed.
            if (loc == null) return;
            Town town = HuskTownsAPI.getInstance().getClaimAt(loc).map(TownClaim::town).orElse(null);
            if (town != null && town.getId() == oldTown.getId()) {
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
            }
        });
    }
}
