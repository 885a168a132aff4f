// Stand-in for SuperiorSkyblock2's player.
package com.bgsoftware.superiorskyblock.api.wrappers;

import java.util.UUID;

/**
 * An interface in SuperiorSkyblock2.
 */
public class SuperiorPlayer {

    private final UUID uuid;

    public SuperiorPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return this.uuid;
    }
}
