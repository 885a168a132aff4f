/*
 * Decides whether a player may act based on the VirtualRealty plot they stand in, returning null
 * to allow or a Runnable that sends a configured denial message. Outside any plot the player is
 * denied only when the only-land option is on. Inside a plot the owner passes, and other players
 * pass only when trusted-members is on and they hold PLACE permission.
 */
package com.obsavex.playerwarps.virtualrealty;

import com.modnmetl.virtualrealty.VirtualRealty;
import com.modnmetl.virtualrealty.model.permission.RegionPermission;
import com.modnmetl.virtualrealty.model.plot.Plot;
import com.modnmetl.virtualrealty.model.plot.PlotMember;
import com.obsavex.playerwarps.api.expansion.WAddon;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VirtualRealtyAddon extends WAddon {

    @Override
    public boolean isEnabled() {
        // Both conditions must hold: the VirtualRealty plugin is loaded and the config flag is
        // true.
        return Bukkit.getPluginManager()
                .getPlugin("VirtualRealty") != null &&
                this.expansionConfig.getBoolean("addons.virtualrealty.enabled");
    }

    @Override
    public String getName() {
        return "VirtualRealty Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
    public Runnable isAuthorized(Player player) {
        VirtualRealty virtualRealty = VirtualRealty.getInstance();
        // The plot is looked up from the player's current location.
        Plot plot = virtualRealty.getPlotManager().getPlot(player.getLocation());
        if (plot == null) {
            if (!this.expansionConfig.getBoolean("addons.virtualrealty.only-land")) return null;

            return () -> api.sendMessage(player, this.expansionConfig.getString("addons.virtualrealty.lang.not-in-plot"));
        }
        boolean trustedMembers = this.expansionConfig.getBoolean("addons.virtualrealty.trusted-members");
        PlotMember member = plot.getMember(player.getUniqueId());
        // For example, a member with PLACE is still denied while trusted-members is false.
        if (!player.getUniqueId().equals(plot.getOwnedBy()) && (!trustedMembers || member == null || !member.hasPermission(RegionPermission.PLACE))) {
            return () -> api.sendMessage(player, this.expansionConfig.getString("addons.virtualrealty.lang.dont-own-plot"));
        }
        return null;
    }
}
