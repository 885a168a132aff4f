/*
 * Ties player warps to PlotSquared 5 and later. isEnabled reads the plugin's major version number.
 * onLoad registers handlers on PlotSquared's own event bus and reads the warp-name template used
 * when plots are claimed. isAuthorized limits warp creation to plot owners and, if configured,
 * members. Deleting a plot removes the owner's warps that lie inside it.
 */
package com.obsavex.playerwarps.plotsquared;

import com.google.common.eventbus.Subscribe;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.plotsquared.core.PlotAPI;
import com.plotsquared.core.events.PlayerClaimPlotEvent;
import com.plotsquared.core.events.PlotDeleteEvent;
import com.plotsquared.core.location.Location;
import com.plotsquared.core.player.PlotPlayer;
import com.plotsquared.core.plot.Plot;
import com.sk89q.worldedit.math.BlockVector3;

import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlotSquaredV6Addon extends WAddon {

    private PlotAPI plotAPI;

    @Override
    public boolean isEnabled() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("PlotSquared");
        if (plugin == null) return false;
        // Only the part before the first dot is used. For example, "6.10.1" gives "6", which
        // passes the >= 5 test. A non-numeric part gives -1 and fails.
        String version = plugin.getDescription().getVersion().split("\\.")[0];
        return NumberUtils.toInt(version, -1) >= 5 && this.expansionConfig.getBoolean("addons.plotsquared.enabled");
    }

    @Override
    public String getName() {
        return "PlotSquared Addon";
    }

    @Override
    public void onLoad() {
        this.plotAPI = new PlotAPI();
        // The handlers receive events from PlotSquared's event bus through @Subscribe, not through
        // Bukkit's listener system.
        this.plotAPI.registerListener(this);
        this.warpNameReplacement = this.expansionConfig.getString("addons.plotsquared.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(Player player) {
        // Null means the action is allowed. A non-null result is a Runnable that sends the denial
        // message.
        PlotPlayer<?> plotPlayer = this.plotAPI.wrapPlayer(player.getUniqueId());
        if (plotPlayer.getCurrentPlot() == null || !plotPlayer.getCurrentPlot().hasOwner()) {
            if (!this.expansionConfig.getBoolean("addons.plotsquared.only-land")) {
                return null;
            }
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.plotsquared.lang.not-in-plot"));
        }
        boolean trustedPlayers = this.expansionConfig.getBoolean("addons.plotsquared.plot-members");
        // The owner always passes. A member passes only when plot-members is true, and anyone else
        // is denied.
        if (!plotPlayer.getCurrentPlot().isOwner(player.getUniqueId()) && (!trustedPlayers || !plotPlayer.getCurrentPlot().getMembers().contains(player.getUniqueId())))
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.plotsquared.lang.dont-own-plot"));
        return null;
    }

    @Subscribe
    public void onPlotCreate(PlayerClaimPlotEvent e) {
        if (!this.expansionConfig.getBoolean("addons.plotsquared.create")) return;
        WPlayer warpPlayer = api.getWarpPlayer(e.getPlotPlayer().getUUID());

        // The home location arrives through a callback, and the warp is created inside it. The
        // position is used without the half-block offset, with yaw and pitch set to 0.
        e.getPlot().getDefaultHome(loc -> {
            api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()), api.createWarpLocation(new org.bukkit.Location(Bukkit.getWorld(loc.getWorldName()), loc.getX(), loc.getY(), loc.getZ(), 0, 0)), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
        });

    }

    @Subscribe
    public void onPlotDelete(PlotDeleteEvent e) {
        if (!this.expansionConfig.getBoolean("addons.plotsquared.delete")) return;
        // The loop covers only the warps of the deleted plot's owner.
        for (Warp playerWarp : api.getWarpPlayer(e.getPlot().getOwner()).getWarps(true)) {
            org.bukkit.Location loc = playerWarp.getWarpLocation().getLocation();
            if (loc == null) continue;
            // The warp's coordinates are rebuilt as a PlotSquared location so the plot containing
            // the warp can be found.
            Plot plot = Location.at(loc.getWorld().getName(), BlockVector3.at(loc.getX(), loc.getY(), loc.getZ()), loc.getYaw(), loc.getPitch()).getPlot();
            // Only warps inside the deleted plot are removed, and the console is the sender.
            if (plot != null && plot.equals(e.getPlot()))
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }

}
