/*
 * Re-registers the plugin's Bukkit listeners and adds a chat-input handler that lets a player
 * sponsor a warp. The handler acts only on inputs prefixed "[custom] sponsor-". It reads the typed
 * warp name from the chat message, checks that the warp exists and that isWarpOwner accepts the
 * player with pw.admin.sponsor, and then loads the button's section under category.sponsor-items.
 * It fetches the balance through callAsync and then takes either the money path or the item path;
 * both fire a cancellable PlayerWarpSponsorEvent before sponsorWarp and call postEvent after it.
 * sponsorWarp records the sponsorship and runs the configured commands, and only then takes the
 * payment.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.api.events.PlayerWarpSponsorEvent;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.listeners.WarpEventListener;
import com.obsavex.playerwarps.listeners.WarpMoveListener;
import com.obsavex.playerwarps.listeners.WarpInteractListener;
import com.obsavex.playerwarps.listeners.WarpCommandListener;
import com.obsavex.playerwarps.listeners.WarpChatListener;
import com.obsavex.playerwarps.listeners.misc.WarpSignListener;
import com.obsavex.playerwarps.listeners.misc.WarpPortalListener;
import com.obsavex.playerwarps.listeners.input.ChatInputHandler;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.Date;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class SponsorListenerRegistrar {
    public SponsorListenerRegistrar(PlayerWarpsPlugin plugin, PlayerWarpsImpl impl) {
        // Clearing every listener of this plugin first means that building this object again does
        // not register each listener twice.
        HandlerList.unregisterAll(plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new WarpEventListener(plugin, impl), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new WarpMoveListener(plugin, impl), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new WarpInteractListener(plugin, impl), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new WarpCommandListener(plugin, impl), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new WarpChatListener(plugin, impl), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new WarpSignListener(plugin, impl), plugin);
        Bukkit.getServer().getPluginManager().registerEvents(new WarpPortalListener(plugin, impl), plugin);

        ChatInputHandler chatInputHandler = new ChatInputHandler(plugin, impl);
        chatInputHandler.addInputHandler((event, input) -> {
            // Returns false only for inputs without the prefix; every prefixed input returns true,
            // including the error cases below.
            if (!input.startsWith("[custom] sponsor-")) return false;
            Player player = event.getPlayer();
            // Splits on the literal prefix. For example, "[custom] sponsor-gold" gives "gold", the
            // key of the sponsor-items section.
            String buttonName = input.split("\\[custom\\] sponsor-")[1];
            // Color codes are stripped so that a colored warp name still matches.
            String message = ChatColor.stripColor(event.getMessage());
            Warp warp = PlayerWarpsImpl.getInstance().getPlayerWarp(message);
            MessageSender.debug("Found message (" + message + " - " + warp + ") for sponsor warp");
            if (warp == null) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguage(player), "lang.errors.warp-dont-exist"));
                return true;
            }
            if (!warp.isWarpOwner(player, "pw.admin.sponsor")) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguage(player), "lang.errors.warp-dont-own"));
                return true;
            }
            ConfigurationSection section = ConfigUtils.getCategoryConfig().getConfigurationSection("category.sponsor-items." + buttonName);
            // An unknown button is consumed without any message.
            if (section == null) return true;
            ItemStack requiredItem = ItemUtils.createItem(section.getConfigurationSection("pay-item"), true);
            // The balance is 0 when no economy is hooked; the second lambda receives it.
            MessageSender.callAsync((Callable<Double>) () -> EconomyHook.economy == null ? 0D : EconomyHook.economy.getBalance(player), balance -> {
                // The money path is taken when pay-in-price is set or no pay-item could be built.
                // The balance is checked only when an economy exists and the price is above 0. For
                // example, a price of 500 with a balance of 320 sends the error with %price%
                // filled in, while with no economy the sponsorship goes ahead unpaid.
                if (section.getBoolean("pay-in-price") || requiredItem == null) {
                    double price = section.getDouble("price");
                    if (EconomyHook.economy != null && price > 0) {
                        if (balance < price) {
                            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguage(player), "lang.errors.money-not-enough-sponsor").replace("%price%", MessageSender.formatNumber(price)));
                            return;
                        }
                    }
                    PlayerWarpSponsorEvent warpSponsorEvent = new PlayerWarpSponsorEvent(warp, buttonName, event.getPlayer(), price, null);
                    Bukkit.getPluginManager().callEvent(warpSponsorEvent);
                    if (warpSponsorEvent.isCancelled()) return;
                    this.sponsorWarp(warp, player, buttonName, section, price, null);
                    warpSponsorEvent.postEvent();
                    return;
                }
                // If the required amount is not found, the error names the material with
                // underscores removed, so DIAMOND_BLOCK shows as DIAMONDBLOCK.
                ItemStack removedItem = ItemUtils.findItem(player.getInventory(), requiredItem.getAmount(), requiredItem);
                if (removedItem == null) {
                    MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguage(player), "lang.errors.item-not-enough-sponsor")
                            .replace("%item%", requiredItem.getType().name().replace("_", "")));
                    return;
                }
                // A price of -1 marks an item payment on both the event and sponsorWarp.
                PlayerWarpSponsorEvent warpSponsorEvent = new PlayerWarpSponsorEvent(warp, buttonName, event.getPlayer(), -1, requiredItem);
                Bukkit.getPluginManager().callEvent(warpSponsorEvent);
                if (warpSponsorEvent.isCancelled()) return;
                this.sponsorWarp(warp, player, buttonName, section, -1, removedItem);
                warpSponsorEvent.postEvent();
            });
            return true;
        });
    }

    /**
     * setSponsorWarp takes the expiry as epoch milliseconds, computed as now plus the section's
     * time in seconds times 1000; for example, time 3600 expires one hour later. A false return
     * gets its own message, apart from the earlier already-sponsored check.
     */
    public void sponsorWarp(Warp warp, Player player, String name, ConfigurationSection section, double price, ItemStack item) {
        if (warp.getSponsorWarp() != null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguage(player), "lang.errors.already-sponsored"));
            return;
        }
        if (!warp.setSponsorWarp(name, new Date().getTime() + (section.getInt("time") * 1000L))) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguage(player), "lang.errors.already-sponsored-other"));
            return;
        }
        // %warp_display% and %warp% are replaced before the placeholder parsing, and each command
        // runs with a null sender.
        ConfigUtils.getCategoryConfig().getStringList("category.sponsor-items."+name+".sponsored-commands").forEach(string -> MessageSender.runCommand(null, string, translate -> new PlaceholderBuilder().parse((CommandSender) null, translate.replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()))));
        // The payment is taken in a main-thread task that Bukkit schedules after the sponsorship
        // is set. The item payment removes a clone of the found stack, and the money payment
        // withdraws only a positive price when an economy exists.
        Bukkit.getScheduler().runTask(PlayerWarps.getInstance(), () -> {
            if (item != null) {
                ItemStack itemStack = item.clone();
                itemStack.setAmount(item.getAmount());
                player.getInventory().removeItem(itemStack);
            } else if (price > 0 && EconomyHook.economy != null) EconomyHook.economy.withdrawPlayer(player, price);
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguage(player), "lang.sponsored-warp"));
        });
    }

}
