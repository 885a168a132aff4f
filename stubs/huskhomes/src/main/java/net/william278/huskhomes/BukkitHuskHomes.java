// Stand-in for the HuskHomes plug-in (not served by any registry): its database and /back.
package net.william278.huskhomes;

import net.william278.huskhomes.api.HuskHomesAPI;
import net.william278.huskhomes.database.Database;
import net.william278.huskhomes.user.OnlineUser;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitHuskHomes extends JavaPlugin {

    private final Database database = new Database();

    public Database getDatabase() {
        return this.database;
    }

    /**
     * /back makes the last position the current teleport, which is carried out after the warmup
     * unless it has been cleared or replaced by then.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        OnlineUser user = HuskHomesAPI.getInstance().adaptUser(player);
        Location target = this.database.getLastPosition(user);
        if (target == null) {
            player.sendMessage("You have nowhere to go back to.");
            return true;
        }
        this.database.setCurrentTeleport(user, target);
        player.sendMessage("Teleporting back in 3 seconds...");
        getServer().getScheduler().runTaskLater(this, () -> {
            if (this.database.getCurrentTeleport(user).orElse(null) != target) return;
            this.database.clearCurrentTeleport(user);
            player.teleport(target);
        }, 60);
        return true;
    }
}
