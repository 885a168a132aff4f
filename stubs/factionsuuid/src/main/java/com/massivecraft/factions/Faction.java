// Stand-in for a FactionsUUID faction: its players and the owners of its claimed chunks.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Faction {

    private final Map<FLocation, Set<String>> claimOwnership = new HashMap<>();
    private final Set<FPlayer> players = new HashSet<>();

    public Map<FLocation, Set<String>> getClaimOwnership() {
        return this.claimOwnership;
    }

    public Set<FPlayer> getFPlayers() {
        return this.players;
    }
}
