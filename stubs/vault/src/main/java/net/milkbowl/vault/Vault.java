// Stand-in for the Vault plug-in: registers an economy, a permission and a chat service.
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {

    @Override
    public void onEnable() {
        // Unlike this stub, real Vault supplies no economy or chat service itself.
        Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(this), this, ServicePriority.Normal);
        Bukkit.getServicesManager().register(Permission.class, new PlayerPermission(this), this, ServicePriority.Normal);
        Bukkit.getServicesManager().register(Chat.class, new ConfigChat(this), this, ServicePriority.Normal);
    }
}
