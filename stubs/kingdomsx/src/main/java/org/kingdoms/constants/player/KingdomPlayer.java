// Stand-in for KingdomsX's player record.
package org.kingdoms.constants.player;

import java.util.UUID;

public class KingdomPlayer {

    private final UUID id;

    public KingdomPlayer(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return this.id;
    }
}
