/*
 * Looks up Vault's permission, economy and chat services in Bukkit's services manager and keeps
 * them in static fields. Other code, such as PlayerData's price lookups, checks them through the
 * has* methods before use. Availability depends only on the Vault plugin being loaded.
 */
package com.obsavex.playerwarps.integration;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.placeholder.PluginHook;
import com.obsavex.playerwarps.utils.Log;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultHook extends PluginHook {

    /**
     * Null until setup finds a registered provider.
     */
    public static Permission permission = null;
    public static Economy economy = null;
    public static Chat chat = null;

    public VaultHook() {
        super(PlayerWarpsPlugin.getInstance(), null);
    }

    @Override
    public boolean isAvailable() {
        return isVaultPresent();
    }

    @Override
    public boolean isEnabled() {
        return isAvailable();
    }

    @Override
    public void register() {
        setup();
    }

    public void setup() {
        // Each service is looked up on its own; one that is not registered leaves its field as it
        // was and logs nothing.
        RegisteredServiceProvider<Permission> permissionProvider = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) permission = permissionProvider.getProvider();
        if (permission != null) Log.info("Permissions plugin found! (" + permission.getName() + ")");

        RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) economy = economyProvider.getProvider();
        if (economy != null) Log.info("Economy plugin found! (" + economy.getName() + ")");

        RegisteredServiceProvider<Chat> chatProvider = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
        if (chatProvider != null) chat = chatProvider.getProvider();
        if (chat != null) Log.info("Chat plugin found! (" + chat.getName() + ")");
    }

    /**
     * Only checks that the plugin is loaded; the has* methods tell whether services were actually
     * found.
     */
    public static boolean isVaultPresent() {
        return Bukkit.getPluginManager().getPlugin("Vault") != null;
    }

    public static boolean hasPermission() {
        return VaultHook.permission != null;
    }

    public static boolean hasEconomy() {
        return VaultHook.economy != null;
    }

    public static boolean hasChat() {
        return VaultHook.chat != null;
    }
}
