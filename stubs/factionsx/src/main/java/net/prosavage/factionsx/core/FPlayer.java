// Stand-in for a FactionsX player.
package net.prosavage.factionsx.core;

import java.util.UUID;

public class FPlayer {

    private final UUID uuid;

    public FPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return this.uuid;
    }
}
