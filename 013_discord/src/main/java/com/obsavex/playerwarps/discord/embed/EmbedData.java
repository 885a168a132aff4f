/*
 * Immutable bundle passed to DiscordEmbed: the expansion whose config is read, the warp whose
 * details fill placeholders, and the player teleporting.
 */
package com.obsavex.playerwarps.discord.embed;

import com.obsavex.playerwarps.api.expansion.Expansion;
import com.obsavex.playerwarps.api.warp.Warp;

import org.bukkit.entity.Player;

public class EmbedData {

    private final Expansion expansion;
    private final Warp warp;
    /**
     * May be null; processString then falls back to the warp owner or the console.
     */
    private final Player teleporter;

    public EmbedData(Expansion expansion, Warp warp, Player teleporter) {
        this.expansion = expansion;
        this.warp = warp;
        this.teleporter = teleporter;
    }

    public Expansion getExpansion() {
        return this.expansion;
    }

    public Warp getWarp() {
        return this.warp;
    }

    public Player getTeleporter() {
        return this.teleporter;
    }

}
