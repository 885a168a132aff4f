// Stand-in for ProtocolLib's packet adapter: a plug-in's listener for the given packet types.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.List;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {

    protected Plugin plugin;
    private final List<PacketType> types;

    public PacketAdapter(Plugin plugin, PacketType... types) {
        this.plugin = plugin;
        this.types = List.of(types);
    }

    @Override
    public List<PacketType> getReceivingTypes() {
        return this.types;
    }
}
