// Stand-in for the Bukkit server API (not served): a captured copy of a block that can be written back.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public interface BlockState {

    BlockData getBlockData();

    boolean update();

    boolean update(boolean force, boolean applyPhysics);
}
