// Stand-in for the Bukkit server API (not served): a captured copy of a block that can be written back.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {

    BlockData getBlockData();

    boolean update();

    boolean update(boolean force);

    boolean update(boolean force, boolean applyPhysics);
}
