/*
 * Maps each warp event kind to one shared DiscordEmbed that reads its own config subsection, so TP
 * reads "expansions.warpdiscord.embeds.tp".
 */
package com.obsavex.playerwarps.discord.embed;

public enum EmbedType {

    SET(new DiscordEmbed("embeds.set")),
    TP(new DiscordEmbed("embeds.tp")),
    REMOVE(new DiscordEmbed("embeds.remove"));

    private final DiscordEmbed embed;

    EmbedType(DiscordEmbed embed) {
        this.embed = embed;
    }

    public DiscordEmbed getMessageEmbed() {
        return this.embed;
    }
}
