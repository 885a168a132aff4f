// Stand-in for FactionsUUID's event: a player disbands a faction.
package com.massivecraft.factions.event;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.Faction;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Cannot be cancelled here, unlike FactionsUUID's event.
 */
public class FactionDisbandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Faction faction;

    public FactionDisbandEvent(Player player, Faction faction) {
        this.player = player;
        this.faction = faction;
    }

    public Player getPlayer() {
        return this.player;
    }

    public FPlayer getFPlayer() {
        return new FPlayer(this.player.getUniqueId().toString());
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
