// Stand-in for the Bukkit server API (not served): the block data of a standing sign.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Rotatable;
import org.bukkit.block.data.Waterlogged;

public interface Sign extends Rotatable, Waterlogged {
}
