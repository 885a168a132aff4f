// Stand-in for the RivalCredits plug-in and its API (not served by any registry): each player's credits, in memory.
package me.rivaldev.credits;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class CreditAPI extends JavaPlugin {

    private final Map<UUID, Double> credits = new ConcurrentHashMap<>();

    public static CreditAPI getInstance() {
        return getPlugin(CreditAPI.class);
    }

    public double getCredits(OfflinePlayer player) {
        return this.credits.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void addCredits(OfflinePlayer player, double amount) {
        this.credits.merge(player.getUniqueId(), amount, Double::sum);
    }

    public void removeCredits(OfflinePlayer player, double amount) {
        this.addCredits(player, -amount);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
        if (args.length > 1) this.addCredits(player, Double.parseDouble(args[1]));
        sender.sendMessage(args[0] + " has " + this.getCredits(player) + " credits");
        return true;
    }
}
