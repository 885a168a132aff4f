// Stand-in for FabledSkyBlock's island worlds.
package com.songoda.skyblock.api.island;

public enum IslandWorld {
    OVERWORLD
}
