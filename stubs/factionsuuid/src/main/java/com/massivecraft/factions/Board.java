// Stand-in for the FactionsUUID board: the faction owning each chunk.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

public class Board {

    private static final Board instance = new Board();
    public final Map<FLocation, Faction> land = new HashMap<>();

    public static Board getInstance() {
        return instance;
    }

    public Faction getFactionAt(FLocation chunk) {
        return this.land.get(chunk);
    }
}
