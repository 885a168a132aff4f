// Stand-in for a FactionsUUID player, known by the text of its UUID.
package com.massivecraft.factions;

public record FPlayer(String id) {

    public String getId() {
        return this.id;
    }
}
