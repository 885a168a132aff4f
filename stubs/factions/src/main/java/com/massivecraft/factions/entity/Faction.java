// Stand-in for a Factions faction: its leader and players.
package com.massivecraft.factions.entity;

import java.util.ArrayList;
import java.util.List;

public class Faction {

    private final MPlayer leader;
    private final List<MPlayer> players = new ArrayList<>();

    public Faction(MPlayer leader) {
        this.leader = leader;
        this.players.add(leader);
    }

    public MPlayer getLeader() {
        return this.leader;
    }

    public List<MPlayer> getMPlayers() {
        return this.players;
    }
}
