/*
 * Reads webhook URLs from the expansion config and builds one Discord webhook client for each
 * usable URL. All clients share one HTTP client, which rewrites each request to the scheme, host
 * and port of the configured api-url. onLoad also registers WarpEvents, which reaches the clients
 * through getClients, so the list is empty until onLoad has run. onUnload closes every client.
 */
package com.obsavex.playerwarps.discord;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.WebhookClientBuilder;

import com.obsavex.playerwarps.api.expansion.Expansion;
import com.obsavex.playerwarps.discord.events.WarpEvents;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.bukkit.Bukkit;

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
        // URLs are gathered from the list under "webhook.urls", the single string under
        // "webhook.url" and a list under "webhook.url", so any of these config forms works.
        List<String> urls = this.expansionConfig.getStringList(path + "s");
        urls.add(this.expansionConfig.getString(path));
        urls.addAll(this.expansionConfig.getStringList(path));
        // The library posts to Discord's address; webhook.api-url sends the requests elsewhere
        // (a listener on this machine in the tests).
        HttpUrl api = HttpUrl.get(this.expansionConfig.getString(path.replace("url", "api-url"), "https://discord.com"));
        // Only scheme, host and port are replaced, while the path and query of the webhook URL are
        // kept, so requests go to the same webhook path on the api-url host.
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build()).build())).build();
        for (String url : urls) {
            // getString yields null when "webhook.url" is unset, and that entry is skipped here
            // along with blank ones.
            if (url == null || url.isEmpty()) continue;
            try {
                // A malformed URL is logged and skipped, and the other URLs are still tried; a URL
                // listed twice yields two clients.
                this.clients.add(new WebhookClientBuilder(url).setHttpClient(http).build());
            } catch (IllegalArgumentException e) {
                this.plugin.getLogger().info("Invalid webhook URL provided for WarpDiscord expansion, this expansion will not work.");
            }
        }
        Bukkit.getPluginManager().registerEvents(new WarpEvents(this), this.plugin);
    }

    @Override
    public void onUnload() {
        this.clients.forEach(client -> {
            // Errors from one close are swallowed so the remaining clients are still closed.
            try {
                client.close();
            } catch (Throwable ignored) { }
        });
    }

    public List<WebhookClient> getClients() {
        // Returns the live list, not a copy.
        return this.clients;
    }
}
