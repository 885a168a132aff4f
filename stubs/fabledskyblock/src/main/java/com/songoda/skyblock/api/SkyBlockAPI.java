// Stand-in for FabledSkyBlock's API entry point.
package com.songoda.skyblock.api;

import com.songoda.skyblock.api.island.IslandManager;

public class SkyBlockAPI {

    private static final IslandManager islandManager = new IslandManager();

    public static IslandManager getIslandManager() {
        return islandManager;
    }
}
