// Stand-in for Towny's event: a resident is about to leave a town.
package com.palmergames.bukkit.towny.event.town;

import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.Resident;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable, unlike Towny's; the resident is removed whatever listeners do.
 */
public class TownPreRemoveResidentEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Town town;
    private final Resident resident;

    public TownPreRemoveResidentEvent(Town town, Resident resident) {
        this.town = town;
        this.resident = resident;
    }

    public Town getTown() {
        return this.town;
    }

    public Resident getResident() {
        return this.resident;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
