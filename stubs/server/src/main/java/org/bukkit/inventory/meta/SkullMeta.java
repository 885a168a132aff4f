// Stand-in for the Bukkit server API (not served): the owner of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    @Deprecated
    String getOwner();

    @Deprecated
    boolean setOwner(String owner);

    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();

    PlayerProfile getOwnerProfile();
}
