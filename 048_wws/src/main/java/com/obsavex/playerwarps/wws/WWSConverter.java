/*
 * Copies each warp sign stored by the WelcomeWarpSigns plugin into PlayerWarps as a SIGN warp once
 * the PlayerWarps API hands over its instance; isEnabled reports whether that plugin is installed
 * and the converter is switched on in the expansion config.
 */
package com.obsavex.playerwarps.wws;

import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.api.expansion.WConverter;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.wasteofplastic.wwarps.WWarps;
import com.wasteofplastic.wwarps.WarpSigns;

import java.util.UUID;

import org.bukkit.Bukkit;

public class WWSConverter extends WConverter {

    public boolean isEnabled() {
        // Both must hold: a plugin registered under exactly this name and a true
        // converters.welcomewarpsigns.enabled flag.
        return Bukkit.getPluginManager().getPlugin("WelcomeWarpSigns") != null && expansionConfig.getBoolean("converters.welcomewarpsigns.enabled");
    }

    public String getName() {
        return "WelcomeWarpSigns Converter";
    }

    @Override
    public void onLoad() {
        // The copy runs inside the callback so it happens once the API instance is available; the
        // loop still calls this.api.
        PlayerWarpsAPI.getInstance(instance -> {
            WarpSigns warpSigns = WWarps.getPlugin().getWarpSignsListener();
            for (UUID signUUID : warpSigns.listWarps()) {
                WPlayer wPlayer = this.api.getWarpPlayer(signUUID);
                // Each warp is named after its owner's player name and created with the console as
                // sender.
                this.api.createPlayerWarp(wPlayer.getName(), this.api.createWarpLocation(warpSigns.getWarp(signUUID)), wPlayer,
                        WarpType.SIGN, Bukkit.getConsoleSender(), null);
            }
        });
    }
}
