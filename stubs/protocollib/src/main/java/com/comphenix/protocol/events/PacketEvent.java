// Stand-in for ProtocolLib's packet event: a packet a player sent, which a listener may cancel.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PacketEvent implements Cancellable {

    private final PacketContainer packet;
    private final Player player;
    private volatile boolean cancelled;

    /**
     * ProtocolLib makes these events through its static fromClient and fromServer factories; this
     * stub's constructor is public instead.
     */
    public PacketEvent(PacketContainer packet, Player player) {
        this.packet = packet;
        this.player = player;
    }

    public PacketContainer getPacket() {
        return this.packet;
    }

    public Player getPlayer() {
        return this.player;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
