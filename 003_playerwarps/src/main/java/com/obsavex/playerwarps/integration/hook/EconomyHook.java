/*
 * Connects to Vault. register looks up permission, economy and chat providers in the Bukkit
 * services manager and stores them in static fields, which callers test through the has* methods.
 * of adapts the plugin's currency expansion to the Economy interface.
 */
package com.obsavex.playerwarps.integration.hook;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.expansion.WCurrency;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.integration.AbstractHook;
import com.obsavex.playerwarps.utils.MessageSender;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyHook extends AbstractHook {

    /**
     * These stay null until register finds a provider, and each one is set independently of the
     * others.
     */
    public static Permission permission;
    public static Economy economy;
    public static Chat chat;

    public EconomyHook() {
        // No service object is kept; the providers live in the static fields.
        super(PlayerWarpsPlugin.getInstance(), null);
    }

    @Override
    public boolean isPresent() {
        return isVaultInstalled();
    }

    public static boolean isVaultInstalled() {
        return Bukkit.getPluginManager().getPlugin("Vault") != null;
    }

    @Override
    public boolean isSupported() {
        return isPresent();
    }

    public static boolean hasPermission() {
        return permission != null;
    }

    public static boolean hasEconomy() {
        return economy != null;
    }

    public static boolean hasChat() {
        return chat != null;
    }

    @Override
    public void register() {
        // A missing registration leaves the field as it was and logs nothing.
        RegisteredServiceProvider<Permission> permissionProvider = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        if (permission != null) MessageSender.log("Permissions plugin found! (" + permission.getName() + ")");
        RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }
        if (economy != null) MessageSender.log("Economy plugin found! (" + economy.getName() + ")");
        RegisteredServiceProvider<Chat> chatProvider = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
        if (chatProvider != null) {
            chat = chatProvider.getProvider();
        }
        if (chat != null) MessageSender.log("Chat plugin found! (" + chat.getName() + ")");
    }

    /**
     * An economy that pays in the currency expansion: set in place of Vault's when one is enabled. A
     * proxy, so that it builds against Vault's whole interface; it answers the members the plug-in
     * calls (getName, getBalance, has, withdrawPlayer, depositPlayer).
     */
    public static Economy of(WCurrency currency) {
        // Except for getName, every call takes its player from the first argument, either an
        // OfflinePlayer or a name resolved with Bukkit.getOfflinePlayer.
        return (Economy) Proxy.newProxyInstance(EconomyHook.class.getClassLoader(), new Class<?>[]{Economy.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getName")) return currency.getCurrencyName();
            OfflinePlayer player = args[0] instanceof OfflinePlayer ? (OfflinePlayer) args[0] : Bukkit.getOfflinePlayer((String) args[0]);
            WPlayer wPlayer = currency.api.getWarpPlayer(player.getUniqueId());
            if (name.equals("getBalance") || name.equals("has")) {
                // The currency reports the balance through a callback, and join waits for that
                // callback to complete the future. For has, the balance is compared with args[1],
                // e.g. balance 50.0 and amount 20.0 gives true.
                CompletableFuture<Double> balance = new CompletableFuture<>();
                currency.getBalance(wPlayer, balance::complete);
                return name.equals("has") ? (Object) (balance.join() >= (double) args[1]) : balance.join();
            }
            // Any method other than getName, getBalance, has and withdrawPlayer is treated as a
            // deposit. Both paths pass a null callback.
            if (name.equals("withdrawPlayer")) currency.withdraw(wPlayer, (double) args[1], null);
            else currency.deposit(wPlayer, (double) args[1], null);
            // The response reports the requested amount with a balance of 0 and type SUCCESS.
            return new EconomyResponse((double) args[1], 0, EconomyResponse.ResponseType.SUCCESS, null);
        });
    }
}
