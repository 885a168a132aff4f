// Stand-in for the WelcomeWarpSigns plug-in (not served by any registry): its warp sign listener.
package com.wasteofplastic.wwarps;

import org.bukkit.plugin.java.JavaPlugin;

public class WWarps extends JavaPlugin {

    private static WWarps plugin;
    private WarpSigns warpSigns;

    @Override
    public void onEnable() {
        plugin = this;
        this.warpSigns = new WarpSigns(this);
        getServer().getPluginManager().registerEvents(this.warpSigns, this);
    }

    public static WWarps getPlugin() {
        return plugin;
    }

    public WarpSigns getWarpSignsListener() {
        return this.warpSigns;
    }
}
