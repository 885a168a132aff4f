// Stand-in for the Factions event: a player disbands a faction.
package com.massivecraft.factions.event;

import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.MPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Cannot be cancelled here, unlike the Factions event.
 */
public class EventFactionsDisband extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final MPlayer mPlayer;
    private final Faction faction;

    public EventFactionsDisband(MPlayer mPlayer, Faction faction) {
        this.mPlayer = mPlayer;
        this.faction = faction;
    }

    public MPlayer getMPlayer() {
        return this.mPlayer;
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
