// Stand-in for Lands' land: a player's land, its own single area, with its trusted players and spawn.
package me.angeschossen.lands.api.land;

import me.angeschossen.lands.api.land.enums.LandType;
import org.bukkit.Location;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Land implements Area {

    private static int nextId;

    private final int id = ++nextId;
    private final String name;
    private final UUID owner;
    private final Set<UUID> trustedPlayers = ConcurrentHashMap.newKeySet();
    public Location spawn;

    public Land(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
    }

    @Override
    public Land getLand() {
        return this;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public UUID getOwnerUID() {
        return this.owner;
    }

    public Collection<UUID> getTrustedPlayers() {
        return this.trustedPlayers;
    }

    // The stand-in makes player lands only.
    public LandType getLandType() {
        return LandType.PLAYER;
    }

    public Location getSpawn() {
        return this.spawn;
    }
}
