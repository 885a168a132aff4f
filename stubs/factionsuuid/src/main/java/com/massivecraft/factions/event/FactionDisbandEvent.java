// Stand-in for FactionsUUID's event: a player disbands a faction.
package com.massivecraft.factions.event;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.Faction;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class FactionDisbandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final FPlayer fPlayer;
    private final Faction faction;

    public FactionDisbandEvent(FPlayer fPlayer, Faction faction) {
        this.fPlayer = fPlayer;
        this.faction = faction;
    }

    public FPlayer getFPlayer() {
        return this.fPlayer;
    }

    public Faction getFaction() {
        return this.faction;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
