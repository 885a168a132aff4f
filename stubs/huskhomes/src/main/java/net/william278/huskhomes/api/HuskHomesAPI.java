// Stand-in for HuskHomes' API entry point.
package net.william278.huskhomes.api;

import net.william278.huskhomes.user.OnlineUser;

import org.bukkit.entity.Player;

public class HuskHomesAPI {

    private static final HuskHomesAPI instance = new HuskHomesAPI();

    public static HuskHomesAPI getInstance() {
        return instance;
    }

    public OnlineUser adaptUser(Player player) {
        return new OnlineUser(player);
    }
}
