// Stand-in for SaberFactions' board: which faction owns each claimed chunk.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

public class Board {

    private static final Board INSTANCE = new Board();
    private final Map<FLocation, Faction> land = new HashMap<>();

    public static Board getInstance() {
        return INSTANCE;
    }

    public Faction getFactionAt(FLocation location) {
        return this.land.get(location);
    }

    public void claim(FLocation location, Faction faction) {
        this.land.put(location, faction);
    }

    public void unclaimAll(Faction faction) {
        this.land.values().removeIf(faction::equals);
    }
}
