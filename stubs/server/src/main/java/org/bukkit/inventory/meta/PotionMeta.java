// Stand-in for the Bukkit server API (not served): the meta of a potion or tipped arrow.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;

public interface PotionMeta extends ItemMeta {

    PotionData getBasePotionData();

    boolean hasColor();

    /** The custom colour, null without one. */
    Color getColor();
}
