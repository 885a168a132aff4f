// Stand-in for the Bukkit server API (not served): the material and properties of a block.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {

    Material getMaterial();

    String getAsString();

    BlockData clone();
}
