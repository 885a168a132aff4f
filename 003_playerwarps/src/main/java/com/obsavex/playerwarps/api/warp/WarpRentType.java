package com.obsavex.playerwarps.api.warp;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The outcome of a rent charge, each with the language key of the message sent to the owner.
 */
public enum WarpRentType {
    SUCCESS("lang.rent-paid"),
    ERROR("lang.errors.rent-not-paid");

    private final String path;

    WarpRentType(String path) {
        this.path = path;
    }

    /**
     * An offline owner gets the message on the next join, as manageMessage keeps it pending.
     */
    public void sendMessage(WPlayer owner, Warp warp, ConfigurationSection lang) {
        owner.manageMessage(ConfigUtils.getString(lang, this.path)
                .replace("%warp_display%", warp.getWarpDisplayName())
                .replace("%warp%", warp.getWarpName())
                .replace("%price%", MessageSender.formatNumber(warp.getWarpRent().getPrice())), true);
    }
}
