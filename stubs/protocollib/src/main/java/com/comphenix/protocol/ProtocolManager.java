// Stand-in for ProtocolLib's protocol manager: packet listeners, and packets made and sent to a player.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;

public interface ProtocolManager {

    void addPacketListener(PacketListener listener);

    PacketContainer createPacket(PacketType type);

    void sendServerPacket(Player player, PacketContainer packet);
}
