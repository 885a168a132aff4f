// Stand-in for a Factions player.
package com.massivecraft.factions.entity;

import java.util.UUID;

public class MPlayer {

    private final UUID uuid;

    public MPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return this.uuid;
    }
}
