// Stand-in for FabledSkyBlock's island roles.
package com.songoda.skyblock.api.island;

public enum IslandRole {
    OWNER
}
