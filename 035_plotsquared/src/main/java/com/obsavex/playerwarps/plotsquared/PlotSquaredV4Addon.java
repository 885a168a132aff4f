/*
 * Ties player warps to PlotSquared 4 plots. isEnabled turns the addon on only when a 4.x
 * PlotSquared is installed and the config allows it. onLoad sets up the plot API, registers the
 * plot event handlers and reads the warp-name template. isAuthorized limits warp creation to plot
 * owners and, if configured, plot members. Claiming a plot can create a warp at the plot's home,
 * and deleting a plot removes the owner's warps that lie inside it.
 */
package com.obsavex.playerwarps.plotsquared;

import com.github.intellectualsites.plotsquared.api.PlotAPI;
import com.github.intellectualsites.plotsquared.bukkit.events.PlayerClaimPlotEvent;
import com.github.intellectualsites.plotsquared.bukkit.events.PlotDeleteEvent;
import com.github.intellectualsites.plotsquared.plot.object.Location;
import com.github.intellectualsites.plotsquared.plot.object.Plot;
import com.github.intellectualsites.plotsquared.plot.object.PlotPlayer;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.plugin.Plugin;

public class PlotSquaredV4Addon extends WAddon {

    /**
     * Set only in onLoad, so isAuthorized needs onLoad to have run first.
     */
    private PlotAPI plotAPI;

    @Override
    public boolean isEnabled() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("PlotSquared");
        // The version must start with "4.", so "4.4" passes but "5.0" or "14.0" fails.
        return plugin != null && plugin.getDescription().getVersion().startsWith("4.") && this.expansionConfig.getBoolean("addons.plotsquared.enabled");
    }

    @Override
    public String getName() {
        return "PlotSquared Addon";
    }

    @Override
    public void onLoad() {
        this.plotAPI = new PlotAPI();
        Bukkit.getPluginManager().registerEvents(this, this.plugin);
        // onPlotCreate fills in this template by replacing %player% with the claiming player's
        // name.
        this.warpNameReplacement = this.expansionConfig.getString("addons.plotsquared.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(Player player) {
        PlotPlayer plotPlayer = this.plotAPI.wrapPlayer(player.getUniqueId());
        // Outside any plot, or in an unowned plot, the only-land setting decides the result.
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

    @EventHandler
    public void onPlotCreate(PlayerClaimPlotEvent e) {
        if (!this.expansionConfig.getBoolean("addons.plotsquared.create")) return;
        WPlayer warpPlayer = api.getWarpPlayer(e.getPlayer().getUniqueId());
        Location loc = e.getPlot().getDefaultHome();
        // The +0.5 offsets centre the warp on the home block. Yaw and pitch are fixed at 0.
        api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()), api.createWarpLocation(new org.bukkit.Location(Bukkit.getWorld(loc.getWorld()), loc.getX() + 0.5, loc.getY(), loc.getZ() + 0.5, 0, 0)), warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onPlotDelete(PlotDeleteEvent e) {
        if (!this.expansionConfig.getBoolean("addons.plotsquared.delete")) return;
        // The loop goes through the warps of the deleted plot's owner, so it never touches other
        // players' warps.
        for (Warp playerWarp : api.getWarpPlayer(e.getPlot().getOwner()).getWarps(true)) {
            org.bukkit.Location loc = playerWarp.getWarpLocation().getLocation();
            if (loc == null) continue;
            // The warp's position is converted to whole block coordinates so PlotSquared can look
            // up which plot contains it.
            Plot plot = new Location(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), loc.getYaw(), loc.getPitch()).getPlot();
            // Only warps inside the deleted plot are removed, and the console is the sender.
            if (plot != null && plot.equals(e.getPlot()))
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }

}
