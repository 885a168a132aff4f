/*
 * Links player-warp events to HuskHomes. When a warp teleport event fires, the teleporter's
 * current position is stored as their HuskHomes last position. When a player's pending warp is
 * updated, any current teleport that HuskHomes holds for them is cleared. onLoad registers the
 * listener and caches the plugin that both handlers use.
 */
package com.obsavex.playerwarps.huskhomes;

import com.obsavex.playerwarps.api.events.update.WarpPlayerUpdateEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.expansion.Expansion;

import net.william278.huskhomes.BukkitHuskHomes;
import net.william278.huskhomes.api.HuskHomesAPI;
import net.william278.huskhomes.user.OnlineUser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class HuskHomesExpansion extends Expansion implements Listener {

    private BukkitHuskHomes huskhomes;

    @Override
    public boolean isEnabled() {
        // Needs both the HuskHomes plugin and the config flag; if the plugin is absent, the config
        // is not read.
        return Bukkit.getPluginManager().getPlugin("HuskHomes") != null && this.expansionConfig.getBoolean("expansions.huskhomes.enabled");
    }

    @Override
    public String getName() {
        return "HuskHomes Expansion";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
        this.huskhomes = (BukkitHuskHomes) Bukkit.getServer().getPluginManager().getPlugin("HuskHomes");
    }

    @EventHandler
    public void onTeleport(PlayerWarpTeleportEvent event) {
        HuskHomesAPI api = HuskHomesAPI.getInstance();
        OnlineUser teleporter = api.adaptUser(event.getTeleporter());
        this.huskhomes.getDatabase().setLastPosition(teleporter, teleporter.getPosition());
    }

    @EventHandler
    public void onPendingWarp(WarpPlayerUpdateEvent event) {
        Player player = event.getUpdatedValue().getPlayer();
        // Updates without a player are skipped, since adaptUser takes a Player.
        if (player == null) return;

        // Other update types are ignored.
        if (event.getType() != WarpPlayerUpdateEvent.Type.PENDING_WARP_UPDATE) return;

        HuskHomesAPI api = HuskHomesAPI.getInstance();
        OnlineUser user = api.adaptUser(player);
        // Clears only when a current teleport is present.
        this.huskhomes.getDatabase().getCurrentTeleport(user).ifPresent(teleport -> this.huskhomes.getDatabase().clearCurrentTeleport(user));
    }

}
