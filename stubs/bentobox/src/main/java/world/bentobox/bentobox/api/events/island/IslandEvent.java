// Stand-in for BentoBox's island event: an island was made or is deleted, and why.
package world.bentobox.bentobox.api.events.island;

import java.util.UUID;
import org.bukkit.Location;
import world.bentobox.bentobox.database.objects.Island;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IslandEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Reason reason;
    private final UUID playerUUID;
    private final Location location;
    private final Island island;

    public IslandEvent(Reason reason, UUID playerUUID, Location location, Island island) {
        this.reason = reason;
        this.playerUUID = playerUUID;
        this.location = location;
        this.island = island;
    }

    public Reason getReason() {
        return this.reason;
    }

    public UUID getPlayerUUID() {
        return this.playerUUID;
    }

    public Location getLocation() {
        return this.location;
    }

    public Island getIsland() {
        return this.island;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum Reason {
        /**
         * Only two reasons exist here, while BentoBox's enum lists many more, such as RESET and
         * DELETED.
         */
        CREATED, DELETE
    }
}
