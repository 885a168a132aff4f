// Stand-in for the Bukkit server API (not served): a block state with stored data.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder {
}
