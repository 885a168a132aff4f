// Stand-in for the Factions board: the faction owning each chunk.
package com.massivecraft.factions.entity;

import com.massivecraft.massivecore.ps.PS;

import java.util.HashMap;
import java.util.Map;

public class BoardColl {

    private static final BoardColl instance = new BoardColl();
    public final Map<PS, Faction> land = new HashMap<>();

    public static BoardColl get() {
        return instance;
    }

    public Faction getFactionAt(PS chunk) {
        return this.land.get(chunk);
    }
}
