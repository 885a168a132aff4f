// Stand-in for the Bukkit server API (not served): an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {

    @Override
    String getName();

    String getDisplayName();

    boolean performCommand(String command);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    void updateInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void sendBlockChange(Location loc, BlockData block);

    @Deprecated
    void sendBlockChange(Location loc, Material material, byte data);

    void sendSignChange(Location loc, String[] lines) throws IllegalArgumentException;
}
