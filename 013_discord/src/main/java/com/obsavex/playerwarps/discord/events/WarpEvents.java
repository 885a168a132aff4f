/*
 * Forwards warp creation, teleport and removal events to the expansion's clients as embeds. Each
 * handler first reads its own enabled flag from the expansion config and returns early when that
 * flag is false. Otherwise it fills an EmbedType template with EmbedData and sends one built
 * message to each client. Only the teleport handler passes a player into EmbedData; creation and
 * removal pass null.
 */
package com.obsavex.playerwarps.discord.events;

import com.obsavex.playerwarps.api.events.PlayerWarpCreateEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpRemoveEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.discord.WarpDiscordExpansion;
import com.obsavex.playerwarps.discord.embed.EmbedData;
import com.obsavex.playerwarps.discord.embed.EmbedType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class WarpEvents implements Listener {

    private final WarpDiscordExpansion expansion;

    public WarpEvents(WarpDiscordExpansion expansion) {
        this.expansion = expansion;
    }

    @EventHandler
    public void onSet(PlayerWarpCreateEvent event) {
        // The flag is read from the config on every event rather than cached in this listener.
        if (!this.expansion.expansionConfig.getBoolean("expansions.warpdiscord.embeds.set.enabled")) return;
        this.expansion.getClients().forEach(client -> {
            // build() runs inside the loop, so each client is sent its own freshly built embed.
            client.send(EmbedType.SET.getMessageEmbed()
                    .getEmbed(getEmbedData(event.getPlayerWarp(), null)).build());
        });
    }

    @EventHandler
    public void onBuy(PlayerWarpTeleportEvent event) {
        if (!this.expansion.expansionConfig.getBoolean("expansions.warpdiscord.embeds.tp.enabled")) return;
        this.expansion.getClients().forEach(client -> {
            // The teleporting player is the only event-specific extra that reaches the embed data;
            // the set and remove embeds get null here.
            client.send(EmbedType.TP.getMessageEmbed()
                    .getEmbed(getEmbedData(event.getPlayerWarp(), event.getTeleporter())).build());
        });
    }

    @EventHandler
    public void onRemove(PlayerWarpRemoveEvent event) {
        if (!this.expansion.expansionConfig.getBoolean("expansions.warpdiscord.embeds.remove.enabled")) return;
        this.expansion.getClients().forEach(client -> {
            client.send(EmbedType.REMOVE.getMessageEmbed()
                    .getEmbed(getEmbedData(event.getPlayerWarp(), null)).build());
        });
    }

    /**
     * The teleporter may be null and is handed to EmbedData unchanged, together with the shared
     * expansion.
     */
    public EmbedData getEmbedData(Warp warp, Player teleporter) {
        return new EmbedData(this.expansion, warp, teleporter);
    }
}
