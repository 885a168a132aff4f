// Stand-in for KingdomsX's kingdom: its king, its members and the chunks it holds.
package org.kingdoms.constants.kingdom;

import org.kingdoms.constants.land.location.SimpleChunkLocation;
import org.kingdoms.constants.player.KingdomPlayer;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Kingdom {

    private final KingdomPlayer king;
    private final Set<UUID> members = ConcurrentHashMap.newKeySet();
    private final Set<SimpleChunkLocation> landLocations = ConcurrentHashMap.newKeySet();

    public Kingdom(UUID king) {
        this.king = new KingdomPlayer(king);
        this.members.add(king);
    }

    public KingdomPlayer getKing() {
        return this.king;
    }

    public Set<UUID> getMembers() {
        return this.members;
    }

    public Set<SimpleChunkLocation> getLandLocations() {
        return this.landLocations;
    }
}
