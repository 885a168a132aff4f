// Stand-in for ProtocolLib's packet listener: hears the packets of its types that players send.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.List;

public interface PacketListener {

    void onPacketReceiving(PacketEvent event);

    /** The packet types it hears; the stand-in's manager hands it only those. */
    List<PacketType> getReceivingTypes();
}
