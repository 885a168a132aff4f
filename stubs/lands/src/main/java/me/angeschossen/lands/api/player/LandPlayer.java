// Stand-in for Lands' online player.
package me.angeschossen.lands.api.player;

import org.bukkit.entity.Player;

import java.util.UUID;

public class LandPlayer {

    private final Player player;

    public LandPlayer(Player player) {
        this.player = player;
    }

    public UUID getUID() {
        return this.player.getUniqueId();
    }

    public Player getPlayer() {
        return this.player;
    }
}
