/*
 * Registers the plugin's Bukkit listeners and handles the chat step of sponsoring a warp. The
 * constructor first unregisters everything the plugin registered earlier, then registers seven
 * listeners plus a ChatWaitListener whose handler deals with keys that start with "sponsor-". For
 * such a key, the chat message names the warp. The handler checks that the warp exists, that the
 * player owns it and that it is not yet sponsored, then takes payment as an item or as money. It
 * fires PlayerWarpSponsorEvent, and sponsorWarp applies the sponsorship, runs the configured
 * commands and charges the player on the main thread.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.events.PlayerWarpSponsorEvent;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.integration.VaultHook;
import com.obsavex.playerwarps.listener.InventoryOpenListener;
import com.obsavex.playerwarps.listener.PlayerChatListener;
import com.obsavex.playerwarps.listener.PlayerJoinListener;
import com.obsavex.playerwarps.listener.PlayerMoveListener;
import com.obsavex.playerwarps.listener.PlayerQuitListener;
import com.obsavex.playerwarps.chat.ChatWaitListener;
import com.obsavex.playerwarps.sign.SetSignListener;
import com.obsavex.playerwarps.sign.TeleportSignListener;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageUtils;

import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EventRegistrar {

    public EventRegistrar(PlayerWarpsPlugin plugin, WarpManager warpManager) {
        // remove listeners this plugin registered before
        HandlerList.unregisterAll(plugin);

        Bukkit.getServer().getPluginManager().registerEvents(new PlayerMoveListener(plugin, warpManager), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerJoinListener(plugin, warpManager), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerQuitListener(plugin, warpManager), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new PlayerChatListener(plugin, warpManager), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new InventoryOpenListener(plugin, warpManager), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new SetSignListener(plugin, warpManager), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new TeleportSignListener(plugin, warpManager), plugin);

        Bukkit.getServer().getPluginManager().registerEvents(new ChatWaitListener(plugin, warpManager).setChatHandler((event, key) -> {

            // Keys of other kinds return false. Every sponsor path below returns true, including
            // those that only send an error.
            if (!key.startsWith("sponsor-")) return false;

            Player player = event.getPlayer();
            // The key sponsor-gold gives gold, the name of the section under
            // category.sponsor-items.
            String sponsorItem = key.split("sponsor-")[1];

            // Color codes are removed so that the typed text can match a plain warp name.
            String warpName = ChatColor.stripColor(event.getMessage());
            Warp warp = WarpManager.getApi().getPlayerWarp(warpName);

            MessageUtils.debug("Found message (" + warpName + " - " + warp + ") for sponsor warp");

            if (warp == null) {
                MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.warp-dont-exist"));

                return true;
            }

            // isWarpOwner is given pw.admin.sponsor as its permission node.
            if (!warp.isWarpOwner(player, "pw.admin.sponsor")) {
                MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils
                        .getLang(), "lang.errors.warp-dont-own"));

                return true;
            }

            // The warp is refused if it has a sponsor of its own or if the manager already holds a
            // sponsor entry under this name.
            if (warp.getSponsorWarp() != null || warpManager.getSponsorWarp(warpName) != null) {

                MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils
                        .getLang(), "lang.errors.already-sponsored"));

                return true;
            }

            ConfigurationSection section = ConfigUtils.getCategories().getConfigurationSection("category.sponsor-items." + sponsorItem);

            // An unknown sponsor item ends the handling with no message.
            if (section == null) return true;

            ItemStack payItem = MessageUtils.createItem(section.getConfigurationSection("pay-item"));

            // The balance is 0 when no Vault economy is hooked.
            MessageUtils.supplyAndAccept(() -> VaultHook.economy == null ? 0D : VaultHook.economy.getBalance(player), (balance) -> {

                // Item payment applies when pay-in-price is false and a pay-item is configured; in
                // every other case the money path below runs.
                if (!section.getBoolean("pay-in-price") && payItem != null) {
                    // The matched stack is not removed here; it is passed to sponsorWarp, which
                    // removes it on the main thread.
                    ItemStack removedItem = ItemUtils.findItem(player.getInventory(), payItem.getAmount(), payItem);
                    if (removedItem == null) { // player lacks the pay item

                        MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils
                                .getLang(), "lang.errors.item-not-enough-sponsor").replace("%item%", payItem.getType().name().replace("_", "")));

                        return;
                    }

                    PlayerWarpSponsorEvent playerWarpSponsorEvent = new PlayerWarpSponsorEvent(warp, sponsorItem, event.getPlayer(),
                            -1, payItem);
                    Bukkit.getPluginManager().callEvent(playerWarpSponsorEvent);

                    // A cancelled event stops everything, so nothing is applied or charged.
                    if (playerWarpSponsorEvent.isCancelled()) return;

                    this.sponsorWarp(warp, player, sponsorItem, section, -1, removedItem);
                    playerWarpSponsorEvent.postEvent();
                    return;
                }

                double cost = section.getDouble("price");


                // With a balance of 50 and a price of 100 the player gets the not-enough error. A
                // price of 0 or less, or a missing economy, skips this check.
                if (VaultHook.economy != null && cost > 0 && balance < cost) {

                    MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils
                            .getLang(), "lang.errors.money-not-enough-sponsor").replace("%price%", MessageUtils.formatNumber(cost)));

                    return;
                }

                PlayerWarpSponsorEvent playerWarpSponsorEvent = new PlayerWarpSponsorEvent(warp, sponsorItem, event.getPlayer(),
                        cost, null);

                Bukkit.getPluginManager().callEvent(playerWarpSponsorEvent);
                if (playerWarpSponsorEvent.isCancelled()) return;


                this.sponsorWarp(warp, player, sponsorItem, section, cost, null);
                playerWarpSponsorEvent.postEvent();
            });
            return true;
        }), plugin);

    }

    public void sponsorWarp(Warp warp, Player player, String sponsorItem, ConfigurationSection section, double cost, ItemStack item) {
        // The time setting is in seconds: 3600 sets the expiry to now plus 3,600,000 ms. If
        // setSponsorWarp returns false, no commands run and no payment is taken.
        if (!warp.setSponsorWarp(sponsorItem, new Date().getTime() + (section.getInt("time") * 1000L))) {

            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils
                    .getLang(), "lang.errors.invalid-warp"));

            return;
        }

        List<String> commands = ConfigUtils.getCategories().getStringList("category.sponsor-items." + sponsorItem + ".sponsored-commands");

        // Each sponsored-commands entry runs with a null sender, after %warp% is replaced by the
        // warp name.
        commands.forEach(s -> MessageUtils.executeCommand(null, s.replace("%warp%", warp.getWarpName())));
        // The inventory change, the withdrawal and the confirmation run in a scheduler task on the
        // server thread, after the sponsorship has been set.
        Bukkit.getScheduler().runTask(PlayerWarps.getInstance(), () -> {

            if (item != null) {
                player.getInventory().removeItem(item);
            } else if (cost > 0 && VaultHook.economy != null) {
                VaultHook.economy.withdrawPlayer(player, cost);
            }

            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(),
                    "lang.sponsored-warp"));
        });
    }

}
