// Stand-in for FabledSkyBlock's island environments.
package com.songoda.skyblock.api.island;

public enum IslandEnvironment {
    ISLAND
}
