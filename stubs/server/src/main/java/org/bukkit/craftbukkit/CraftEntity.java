// Stand-in for the Bukkit server (not served): what players and dropped items share.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

public abstract class CraftEntity extends CraftCommandSender implements Entity {

    protected final CraftServer server;
    protected final MetadataStore metadata = new MetadataStore();
    protected final CraftPersistentDataContainer persistentData;
    protected volatile Location location;
    protected volatile boolean dead;

    protected CraftEntity(CraftServer server, Location location, CraftPersistentDataContainer persistentData) {
        this.server = server;
        this.location = location;
        this.persistentData = persistentData;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        // The cause is ignored and the move always succeeds, where the server refuses a dead
        // entity or one carrying passengers.
        this.location = location.clone();
        return true;
    }

    @Override
    public List<Entity> getPassengers() {
        // Always empty, and addPassenger always false, where the server lets entities carry
        // passengers.
        return new ArrayList<>();
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        return false;
    }

    @Override
    public boolean eject() {
        return false;
    }

    @Override
    public Entity getVehicle() {
        return null;
    }

    @Override
    public void remove() {
        dead = true;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        metadata.setMetadata(metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.getMetadata(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        metadata.removeMetadata(metadataKey, owningPlugin);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    // ---- command sender: entities other than players hear nothing and hold no permissions

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean isOp() {
        return false;
    }
}
