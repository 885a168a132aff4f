// Stand-in for the Bukkit server API (not served): the block data of a wall sign.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Waterlogged;

public interface WallSign extends Directional, Waterlogged {
}
