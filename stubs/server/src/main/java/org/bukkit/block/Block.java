// Stand-in for the Bukkit server API (not served): one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Part of Bukkit's Block only: getBiome, breakNaturally and others are not declared.
 */
public interface Block {

    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    @Deprecated
    byte getData();

    BlockData getBlockData();

    void setBlockData(BlockData data);

    void setBlockData(BlockData data, boolean applyPhysics);

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Block getRelative(BlockFace face, int distance);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    BlockState getState();

    boolean isEmpty();
}
