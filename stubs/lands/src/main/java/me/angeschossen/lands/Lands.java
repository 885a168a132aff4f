// Stand-in for the Lands plug-in (not served by any registry): lands of one chunk each, closed to strangers.
package me.angeschossen.lands;

import me.angeschossen.lands.api.LandsIntegration;
import me.angeschossen.lands.api.events.LandCreateEvent;
import me.angeschossen.lands.api.events.LandDeleteEvent;
import me.angeschossen.lands.api.events.land.spawn.LandSpawnRemoveEvent;
import me.angeschossen.lands.api.events.land.spawn.LandSpawnSetEvent;
import me.angeschossen.lands.api.events.player.area.PlayerAreaLeaveEvent;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Lands extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Chunk key = player.getLocation().getChunk();
        Land land = LandsIntegration.LANDS.get(key);
        if (args.length > 1 && args[0].equals("create") && land == null) {
            land = new Land(args[1], player.getUniqueId());
            LandsIntegration.LANDS.put(key, land);
            Bukkit.getPluginManager().callEvent(new LandCreateEvent(new LandPlayer(player), land));
            return true;
        }
        if (land == null || !land.getOwnerUID().equals(player.getUniqueId()) || args.length == 0) return true;
        if (args[0].equals("trust") && args.length > 1) {
            land.getTrustedPlayers().add(Bukkit.getOfflinePlayer(args[1]).getUniqueId());
        } else if (args[0].equals("setspawn")) {
            Bukkit.getPluginManager().callEvent(new LandSpawnSetEvent(land, land.getSpawn(), player.getLocation()));
            land.spawn = player.getLocation();
        } else if (args[0].equals("delspawn") && land.getSpawn() != null) {
            Bukkit.getPluginManager().callEvent(new LandSpawnRemoveEvent(land));
            land.spawn = null;
        } else if (args[0].equals("delete")) {
            Bukkit.getPluginManager().callEvent(new LandDeleteEvent(land));
            LandsIntegration.LANDS.values().remove(land);
        }
        return true;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Land from = LandsIntegration.LANDS.get(event.getFrom().getChunk());
        Land to = LandsIntegration.LANDS.get(event.getTo().getChunk());
        if (from == to) return;
        if (to != null && !to.getOwnerUID().equals(player.getUniqueId()) && !to.getTrustedPlayers().contains(player.getUniqueId())
                && !player.hasPermission("lands.bypass.land_enter")) {
            event.setCancelled(true);
            player.sendMessage("You may not enter " + to.getName() + ".");
            return;
        }
        // Only a leave event is fired here; Lands also fires an enter event when a player walks
        // into an area.
        if (from != null) Bukkit.getPluginManager().callEvent(new PlayerAreaLeaveEvent(new LandPlayer(player)));
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        this.onMove(event);
    }
}
