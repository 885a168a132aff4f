// Stand-in for the Bukkit server API (not served): block data that can hold water.
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
}
