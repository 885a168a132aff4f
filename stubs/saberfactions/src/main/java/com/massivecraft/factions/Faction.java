// Stand-in for a SaberFactions faction: its leader and players.
package com.massivecraft.factions;

import java.util.HashSet;
import java.util.Set;

public class Faction {

    private final FPlayer leader;
    private final Set<FPlayer> players = new HashSet<>();

    public Faction(FPlayer leader) {
        this.leader = leader;
        this.players.add(leader);
    }

    public FPlayer getFPlayerLeader() {
        return this.leader;
    }

    public Set<FPlayer> getFPlayers() {
        return this.players;
    }
}
