// Stand-in for a FactionsUUID (or SaberFactions) faction: its players, the first one its leader, and the owners of its claimed chunks.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Faction {

    private final Map<FLocation, Set<String>> claimOwnership = new HashMap<>();
    private final Set<FPlayer> players = new LinkedHashSet<>();

    public Map<FLocation, Set<String>> getClaimOwnership() {
        return this.claimOwnership;
    }

    public FPlayer getFPlayerLeader() {
        return this.players.iterator().next();
    }

    public Set<FPlayer> getFPlayers() {
        return this.players;
    }
}
