// Stand-in for the Bukkit server API (not served): block data that faces one way.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {

    BlockFace getFacing();
}
