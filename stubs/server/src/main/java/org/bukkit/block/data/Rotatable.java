// Stand-in for the Bukkit server API (not served): block data rotated to one of 16 directions.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Rotatable extends BlockData {

    BlockFace getRotation();
}
