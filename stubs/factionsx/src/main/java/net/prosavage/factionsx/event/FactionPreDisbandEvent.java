// Stand-in for FactionsX's event: a player is about to disband a faction.
package net.prosavage.factionsx.event;

import net.prosavage.factionsx.core.FPlayer;
import net.prosavage.factionsx.core.Faction;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class FactionPreDisbandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final FPlayer fPlayer;
    private final Faction faction;

    public FactionPreDisbandEvent(FPlayer fPlayer, Faction faction) {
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
