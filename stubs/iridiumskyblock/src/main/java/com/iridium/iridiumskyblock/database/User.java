// Stand-in for IridiumSkyblock's player record: the player and their island.
package com.iridium.iridiumskyblock.database;

import java.util.Optional;
import java.util.UUID;

public class User {

    private final UUID uuid;
    public Island island;

    public User(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public Optional<Island> getIsland() {
        return Optional.ofNullable(this.island);
    }
}
