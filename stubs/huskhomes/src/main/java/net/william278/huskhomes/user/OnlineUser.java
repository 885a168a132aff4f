// Stand-in for HuskHomes' online user: a player and where they stand.
package net.william278.huskhomes.user;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class OnlineUser {

    private final Player player;

    public OnlineUser(Player player) {
        this.player = player;
    }

    public UUID getUuid() {
        return this.player.getUniqueId();
    }

    public Location getPosition() {
        return this.player.getLocation();
    }
}
