// Stand-in for the ProtocolLib plug-in (the served jar needs a real server's network layer): its protocol manager, for
// the sign editor's packets. An editor opened by packet prints; `signedit` is the player finishing it (UPDATE_SIGN).
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.wrappers.BlockPosition;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLib extends JavaPlugin implements ProtocolManager {

    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UUID, BlockPosition> editors = new ConcurrentHashMap<>();

    @Override
    public void addPacketListener(PacketListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    /** OPEN_SIGN_EDITOR, the only server packet here: the player's client opens the sign editor at its position. */
    @Override
    public void sendServerPacket(Player player, PacketContainer packet) {
        BlockPosition position = packet.getBlockPositionModifier().read(0);
        this.editors.put(player.getUniqueId(), position);
        Location at = position.toLocation(player.getWorld());
        ((CraftServer) getServer()).print("[" + player.getName() + "] opens sign editor at " + at.getWorld().getName() + " "
                + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
    }

    // `signedit NAME L1|L2|L3|L4`: the player finishes the open sign editor with those lines, an UPDATE_SIGN packet.
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = Bukkit.getPlayerExact(args[0]);
        BlockPosition position = player == null ? null : this.editors.remove(player.getUniqueId());
        if (position == null) {
            sender.sendMessage(args[0] + " has no sign editor open");
            return true;
        }
        String[] lines = {"", "", "", ""};
        String[] typed = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).split("\\|", -1);
        System.arraycopy(typed, 0, lines, 0, Math.min(4, typed.length));
        PacketContainer packet = createPacket(PacketType.Play.Client.UPDATE_SIGN);
        packet.getBlockPositionModifier().write(0, position);
        packet.getStringArrays().write(0, lines);
        PacketEvent event = new PacketEvent(packet, player);
        for (PacketListener listener : this.listeners) {
            if (listener.getReceivingTypes().contains(PacketType.Play.Client.UPDATE_SIGN)) listener.onPacketReceiving(event);
        }
        // Uncancelled, the edit goes on to the server, which has no sign editing by packet.
        if (!event.isCancelled()) sender.sendMessage("No plug-in took " + args[0] + "'s sign edit");
        return true;
    }
}
