/*
 * Links player warps to lands from the Lands plugin. On load it registers itself as an event
 * listener, schedules creation of the shared Lands integration and reads its config switches.
 * isAuthorized gates warp creation by land, ownership or trust, and a per-land warp count. force
 * grants a land-enter bypass permission and marks the player with metadata, which onLandLeave uses
 * to take the permission back. Land creation, deletion and spawn events create, move or remove
 * warps whose positions match the land.
 */
package com.obsavex.playerwarps.lands;

import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.angeschossen.lands.api.LandsIntegration;
import me.angeschossen.lands.api.events.LandCreateEvent;
import me.angeschossen.lands.api.events.LandDeleteEvent;
import me.angeschossen.lands.api.events.land.spawn.LandSpawnRemoveEvent;
import me.angeschossen.lands.api.events.land.spawn.LandSpawnSetEvent;
import me.angeschossen.lands.api.events.player.area.PlayerAreaLeaveEvent;
import me.angeschossen.lands.api.land.Area;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.land.enums.LandType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

public class LandsAddon extends WAddon {

    /**
     * Static, so it is shared by every instance; it is only set inside the task scheduled from
     * onLoad, and getLand needs that task to have run first.
     */
    private static LandsIntegration integration;
    /**
     * Static and re-read from config on each onLoad; force does nothing while it is false.
     */
    private static boolean forced;

    @Override
    public boolean isEnabled() {
        // Both conditions must hold: the Lands plugin must be installed and the config flag must
        // be on.
        return Bukkit.getPluginManager().getPlugin("Lands") != null && expansionConfig.getBoolean("addons.lands.enabled");
    }

    @Override
    public String getName() {
        return "Lands Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
        // The null check keeps the integration from being built again if onLoad runs a second
        // time; the scheduler defers the build to a task instead of doing it here.
        if (integration == null) {
            this.plugin.getPluginScheduler().runTask(() ->
                integration = LandsIntegration.of(this.plugin)
            );
        }
        forced = this.expansionConfig.getBoolean("addons.lands.force");
        warpNameReplacement = this.expansionConfig.getString("addons.lands.warp-name-creation");
    }

    /**
     * Check if a player is authorized
     * to create a warp.
     *
     * @param player the player to check
     * @return a runnable if they are not authorized
     */
    @Override
    public Runnable isAuthorized(Player player) {
        // A null result means authorized. Outside any land, creation is allowed unless only-land
        // is set, in which case the not-in-land message is returned.
        Land land = this.getLand(player.getLocation());
        if (land == null) {
            if (!expansionConfig.getBoolean("addons.lands.only-land")) return null;
            return () -> this.api.sendMessage(player, expansionConfig.getString("addons.lands.lang.not-in-land"));
        }
        boolean trustedPlayers = expansionConfig.getBoolean("addons.lands.trusted-players");
        // The owner always passes. A trusted player passes only when trusted-players is on; with
        // that flag off, a trusted non-owner gets dont-own-land.
        if (!land.getOwnerUID().equals(player.getUniqueId()) && (!trustedPlayers || !land.getTrustedPlayers().contains(player.getUniqueId()))) {
            return () -> this.api.sendMessage(player, expansionConfig.getString("addons.lands.lang.dont-own-land"));
        }
        // Counts every warp from getPlayerWarps(true) whose location resolves to this same land;
        // warps with a null location are skipped.
        long inSameLand = this.api.getPlayerWarps(true).stream().filter(x -> {
            Location warpLocation = x.getWarpLocation().getLocation();
            return warpLocation != null && land.equals(this.getLand(warpLocation));
        }).count();
        int maxWarps = this.expansionConfig.getInt("addons.lands.limit-per-lands");
        // A limit below 1 means no cap. With a limit of 3, a land holding 3 warps is refused,
        // while one holding 2 is allowed.
        if (maxWarps >= 1 && inSameLand >= maxWarps) {
            return () -> this.api.sendMessage(player, expansionConfig.getString("addons.lands.lang.limit-reached"));
        }
        return null;
    }

    /**
     * If forcing is enabled, grants the player the land enter bypass
     * for the land at the given location.
     *
     * @param player the player to force
     * @param location the location to force in
     */
    @Override
    public void force(Player player, Location location) {
        if (!LandsAddon.forced) return;
        Land land = this.getLand(location);
        if (land == null) return;
        // Without a Vault permission handler, no bypass can be granted.
        if (this.registry.getVaultExpansionPermission() == null) return;
        String perm = "lands.bypass.land_enter";
        // Players who already hold the permission get no metadata marker, so onLandLeave never
        // removes a permission this method did not add.
        if (this.registry.getVaultExpansionPermission().has(player, perm)) return;
        this.registry.getVaultExpansionPermission().playerAdd(player, perm);
        // The land id is stored under this plugin as owner; onLandLeave treats the marker's
        // presence as proof that the permission was granted here.
        player.setMetadata("lands_bypass", new FixedMetadataValue(this.plugin, land.getId()));
    }

    /**
     * Gets the {@link Land} at a certain location.
     *
     * @param location the location to get
     * @return the land at the location, otherwise null
     */
    public Land getLand(Location location) {
        // Returns null when no area covers the location, and callers treat that as outside any
        // land.
        Area area = integration.getUnloadedArea(location);
        return area == null ? null : area.getLand();
    }

    @EventHandler
    public void onLandCreate(LandCreateEvent event) {
        if (!this.expansionConfig.getBoolean("addons.lands.create")) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(event.getLandPlayer().getUID());
        // Admin lands get no warp owner and "N/A" for the %player% placeholder. The warp is placed
        // at the creating player's current position, not at the land spawn.
        boolean isAdmin = event.getLand().getLandType() == LandType.ADMIN;
        this.api.createPlayerWarp(
                this.warpNameReplacement.replace("%player%", isAdmin ? "N/A" : warpPlayer.getName()).replace("%land%", event.getLand().getName()),
                this.api.createWarpLocation(event.getLandPlayer().getPlayer().getLocation()),
                isAdmin ? null : warpPlayer,
                WarpType.NORMAL,
                warpPlayer.getPlayer(),
                null
        );
    }

    @EventHandler
    public void onLandDelete(LandDeleteEvent event) {
        if (!this.expansionConfig.getBoolean("addons.lands.delete")) return;
        // The trusted set is copied into a new list so that appending the owner leaves the land's
        // own collection unchanged. Each of these players' warps is then checked, and only warps
        // whose location resolves to the deleted land are removed.
        List<UUID> uuids = new ArrayList<>(event.getLand().getTrustedPlayers());
        uuids.add(event.getLand().getOwnerUID());
        uuids.stream()
            .flatMap(uuid -> this.api.getWarpPlayer(uuid).getWarps(true).stream())
            .forEach(playerWarp -> {
                Location loc = playerWarp.getWarpLocation().getLocation();
                if (loc == null) return;
                Land land = this.getLand(loc);
                if (land == null || !event.getLand().equals(land)) return;
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
            });
    }

    @EventHandler
    public void onLandLeave(PlayerAreaLeaveEvent event) {
        Player player = event.getLandPlayer().getPlayer();
        if (this.registry.getVaultExpansionPermission() == null) return;
        String perm = "lands.bypass.land_enter";
        // Only metadata values owned by this plugin count. The stored land id is checked only for
        // presence, so leaving any area removes both the permission and the marker.
        Long id = player.getMetadata("lands_bypass").stream()
                .filter(x -> this.plugin.equals(x.getOwningPlugin()))
                .findFirst()
                .map(MetadataValue::asLong)
                .orElse(null);
        if (id == null) return;
        this.registry.getVaultExpansionPermission().playerRemove(player, perm);
        player.removeMetadata("lands_bypass", this.plugin);
    }
    
    @EventHandler
    public void onSpawnCreate(LandSpawnSetEvent event) {
        if (!this.expansionConfig.getBoolean("addons.lands.spawn-create")) return;
        Location location = event.getNew();
        Location previousLocation = event.getCurrent();
        WPlayer warpPlayer = this.api.getWarpPlayer(event.getLand().getOwnerUID());
        // Looks among the owner's warps for one in the new location's world at exactly the
        // previous spawn's x, y and z, using exact double equality. If none matches, or there was
        // no previous spawn, a new warp is created; otherwise the match is moved.
        Warp foundWarp = previousLocation == null ? null :
                warpPlayer.getWarps(true).stream()
                .filter(x -> x.getWarpLocation().getBukkitWorld().equals(location.getWorld()) &&
                        x.getWarpLocation().getLocation().getX() == previousLocation.getX() &&
                        x.getWarpLocation().getLocation().getY() == previousLocation.getY() &&
                        x.getWarpLocation().getLocation().getZ() == previousLocation.getZ())
                .findFirst()
                .orElse(null);
        // As in onLandCreate, admin lands create an ownerless warp named with "N/A".
        boolean isAdmin = event.getLand().getLandType() == LandType.ADMIN;
        if (foundWarp == null) {
            this.api.createPlayerWarp(
                    this.warpNameReplacement.replace("%player%", isAdmin ? "N/A" : warpPlayer.getName()).replace("%land%", event.getLand().getName()),
                    this.api.createWarpLocation(location),
                    isAdmin ? null : warpPlayer,
                    WarpType.NORMAL,
                    warpPlayer.getPlayer(),
                    null
            );
            return;
        }
        // Moving the matched warp keeps a single warp per spawn instead of adding a second one at
        // the new position.
        foundWarp.getWarpLocation().setWarpLocation(this.api.createWarpLocation(location));
    }

    @EventHandler
    public void onRemove(LandSpawnRemoveEvent event) {
        if (!this.expansionConfig.getBoolean("addons.lands.spawn-delete")) return;
        Location loc = event.getLand().getSpawn();
        WPlayer warpPlayer = this.api.getWarpPlayer(event.getLand().getOwnerUID());
        // The match here uses the world and the x, y and z coordinates. When the land has no spawn,
        // nothing is removed.
        Warp foundWarp = loc == null ? null :
                warpPlayer.getWarps(true).stream()
                .filter(x -> loc.getWorld().equals(x.getWarpLocation().getBukkitWorld()) &&
                        x.getWarpLocation().getLocation().getX() == loc.getX() &&
                        x.getWarpLocation().getLocation().getY() == loc.getY() &&
                        x.getWarpLocation().getLocation().getZ() == loc.getZ())
                .findFirst()
                .orElse(null);
        if (foundWarp == null) return;
        // Only the first warp matching the spawn position is removed, with the console as the
        // sender.
        foundWarp.removeWarp(false, Bukkit.getConsoleSender());
    }


}
