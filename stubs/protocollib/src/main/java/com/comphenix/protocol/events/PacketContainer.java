// Stand-in for ProtocolLib's packet container: a packet's fields by type. Both sign packets hold a block position;
// UPDATE_SIGN also holds its four lines as strings (as since 1.9), so no packet here holds chat components.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

public class PacketContainer {

    private final StructureModifier<BlockPosition> blockPositions = new StructureModifier<>(1);
    private final StructureModifier<String[]> stringArrays;
    private final StructureModifier<WrappedChatComponent[]> chatComponentArrays = new StructureModifier<>(0);

    public PacketContainer(PacketType type) {
        this.stringArrays = new StructureModifier<>(type == PacketType.Play.Client.UPDATE_SIGN ? 1 : 0);
    }

    public StructureModifier<BlockPosition> getBlockPositionModifier() {
        return this.blockPositions;
    }

    public StructureModifier<String[]> getStringArrays() {
        return this.stringArrays;
    }

    public StructureModifier<WrappedChatComponent[]> getChatComponentArrays() {
        return this.chatComponentArrays;
    }
}
