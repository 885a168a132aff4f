// Stand-in for the Bukkit server API (not served): something in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {

    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    boolean teleport(Location location);

    boolean teleport(Location location, TeleportCause cause);

    default CompletableFuture<Boolean> teleportAsync(Location location, TeleportCause cause) {
        return CompletableFuture.completedFuture(teleport(location, cause));
    }

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean eject();

    Entity getVehicle();

    void remove();
}
