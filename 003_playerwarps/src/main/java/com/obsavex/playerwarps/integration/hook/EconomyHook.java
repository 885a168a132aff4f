package com.obsavex.playerwarps.integration.hook;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.integration.AbstractHook;
import com.obsavex.playerwarps.utils.MessageSender;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Looks up Vault's permission, economy and chat providers. Each static field stays null without a
 * provider, and the has* methods check this.
 */
public class EconomyHook extends AbstractHook {

    /**
     * These fields are static, so they are shared by all instances and are only set in register().
     */
    public static Permission permission;
    public static Economy economy;
    public static Chat chat;

    public EconomyHook() {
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
        RegisteredServiceProvider<Permission> permissionProvider = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        // A missing provider leaves the field as it was, so registering again never clears an
        // earlier value.
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        // Logged only when a provider was found.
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
}
