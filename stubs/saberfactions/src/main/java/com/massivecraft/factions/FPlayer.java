// Stand-in for a SaberFactions player: their UUID as text.
package com.massivecraft.factions;

public class FPlayer {

    private final String id;

    public FPlayer(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
