package com.obsavex.playerwarps.discord;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.WebhookClientBuilder;

import com.obsavex.playerwarps.api.expansion.Expansion;
import com.obsavex.playerwarps.discord.events.WarpEvents;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

/**
 * Sends warp events to every configured Discord webhook; one client is built per valid URL.
 */
public class WarpDiscordExpansion extends Expansion {

    private final List<WebhookClient> clients = new ArrayList<>();

    @Override
    public boolean isEnabled() {
        return this.expansionConfig.getBoolean("expansions.warpdiscord.enabled");
    }

    @Override
    public String getName() {
        return "WarpDiscord Expansion";
    }

    @Override
    public void onLoad() {
        String path = "expansions.warpdiscord.webhook.url";
        // URLs come from the plural list key, the singular key read as a string, then the singular
        // key read as a list, so either config shape works.
        List<String> urls = this.expansionConfig.getStringList(path + "s");
        urls.add(this.expansionConfig.getString(path));
        urls.addAll(this.expansionConfig.getStringList(path));
        for (String url : urls) {
            // getString yields null when the singular key is absent or holds a list; such entries
            // and blanks are skipped.
            if (url == null || url.isEmpty()) continue;
            try {
                this.clients.add(new WebhookClientBuilder(url).build());
            } catch (IllegalArgumentException e) {
                // A bad URL is only logged; clients for the other URLs are still built.
                this.plugin.getLogger().info("Invalid webhook URL provided for WarpDiscord expansion, this expansion will not work.");
            }
        }
        // The listener is registered even when no client was built.
        Bukkit.getPluginManager().registerEvents(new WarpEvents(this), this.plugin);
    }

    @Override
    public void onUnload() {
        // Close errors are swallowed so one failing client cannot stop the rest from closing.
        this.clients.forEach(client -> {
            try {
                client.close();
            } catch (Throwable ignored) { }
        });
    }

    public List<WebhookClient> getClients() {
        return this.clients;
    }
}
