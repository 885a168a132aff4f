/*
 * Opens a client-side sign editor for a player and collects the edited lines through ProtocolLib.
 * openSignEditor builds a SignSession. The session places a fake sign in the player's column,
 * shows the colorized lines on it, sends the open-editor packet and stores itself in the static
 * session map under the player's UUID. The listener installed by register takes the matching
 * session out of the map when a sign-update packet arrives, cancels the packet and tests the lines
 * off the main thread. Rejected input reopens the editor, and accepted input sends the real block
 * back to the client. register must run before any session opens, because it creates the map.
 */
package com.obsavex.playerwarps.placeholder;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class SignPacketListener extends PluginHook<WarpManager> {

    /**
     * Pending editors keyed by player UUID; an entry lives from open until that player's next
     * sign-update packet.
     */
    private static Map<UUID, SignSession> signSessions;

    /**
     * The plugin and the service both come from the WarpManager singleton, so it must exist before
     * a listener is built.
     */
    public SignPacketListener() {
        super(WarpManager.getInstance().getPlugin(), WarpManager.getInstance());
    }

    @Override
    public boolean isAvailable() {
        // Available only while a plugin named ProtocolLib is loaded; isEnabled repeats this check.
        return Bukkit.getPluginManager().getPlugin("ProtocolLib") != null;
    }

    @Override
    public boolean isEnabled() {
        return isAvailable();
    }

    @Override
    public void register() {
        // A concurrent map, because the packet listener removes entries on its own thread while
        // open adds them from others.
        signSessions = new ConcurrentHashMap<>();
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(this.plugin, com.comphenix.protocol.PacketType.Play.Client.UPDATE_SIGN) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                Player player = event.getPlayer();

                if (player == null) return;

                // remove rather than get, so each opened session answers exactly one update
                // packet; players without a session pass through untouched.
                SignSession session = signSessions.remove(player.getUniqueId());

                if (session == null) return;

                // Cancelled so the server never applies the update to the fake sign position.
                event.setCancelled(true);

                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    boolean valid;
                    try {
                        // Reads the string array first; packet layouts without one throw
                        // FieldAccessException and go to the chat-component branch.
                        valid = session.validator.test(event.getPacket().getStringArrays().read(0));
                    } catch (com.comphenix.protocol.reflect.FieldAccessException exception) {
                        // The lines are read as chat components when the packet has no string array
                        valid = session.validator.test(Arrays.stream(
                                event.getPacket().getChatComponentArrays().read(0)
                        ).map(component ->
                                TextComponent.toLegacyText(ComponentSerializer.parse(
                                        component.getJson())
                                )).toArray(String[]::new));
                    }
                    if (!valid) {
                        // Invalid input reopens the editor with the same height choice after 2
                        // ticks; open also puts the session back into the map.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> session.open(player, session.up), 2L);
                        return;
                    }
                    // Valid input sends the block that is really at the sign position, which
                    // replaces the fake sign on the client.
                    session.sendFakeBlock(player, session.position.toLocation(player.getWorld()), session.block);
                });
            }
        });
    }

    /**
     * Blanks line i before opening, and open may append to the list, so lines must be mutable. up
     * picks the player's own Y instead of the top of the world.
     */
    public static void openSignEditor(List<String> lines, int i, Player player, Predicate<String[]> validator, boolean up) {
        lines.set(i, "");
        new SignPacketListener().createSession(lines).setValidator(validator).open(player, up);
    }

    public SignSession createSession(List<String> lines) {
        return new SignSession(lines);
    }

    public static class SignSession {
        private final List<String> lines;
        private Predicate<String[]> validator;
        private BlockPosition position;
        /**
         * The real block at the sign position, captured in open and sent back once the input is
         * accepted.
         */
        public Block block;
        public boolean up;

        SignSession(List<String> lines) {
            this.lines = lines;
        }

        public SignSession setValidator(Predicate<String[]> validator) {
            this.validator = validator;
            return this;
        }

        public void open(Player player, boolean up) {
            Location loc = player.getLocation();
            // The sign goes in the player's X/Z column, at their block Y when up is true and
            // otherwise at maxHeight - 1; with a max height of 256 it lands on Y 255.
            this.position = new BlockPosition(loc.getBlockX(), up ? player.getLocation().getBlockY() : player.getWorld().getMaxHeight() - 1, loc.getBlockZ());
            Location loca = this.position.toLocation(player.getWorld());
            this.block = loca.getBlock();
            this.up = up;
            PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.OPEN_SIGN_EDITOR);
            try {
                // Padded to four entries because a sign shows four lines.
                while (this.lines.size() < 4) {
                    this.lines.add("");
                }
                // Fake sign first, then its text, then the open packet, so the client has a sign
                // to edit at that position.
                sendFakeBlock(player, loca, null);
                player.sendSignChange(loca, this.lines.stream().map(ColorUtils::colorize).toArray(String[]::new));
                packet.getBlockPositionModifier().write(0, this.position);
                ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The session is stored even if sending failed, so this player's next update packet is
            // still consumed.
            signSessions.put(player.getUniqueId(), this);
        }

        private void sendFakeBlock(Player player, Location loca, Block block) {
            // Tries the modern sign material name and falls back to the legacy one when the first
            // does not exist.
            Material material = Material.getMaterial("OAK_SIGN");
            if (material == null) {
                material = Material.getMaterial("SIGN_POST");
            }
            try {
                // Uses the BlockData API first and falls back to the overload that takes a
                // material and a data byte when that call fails. A null block means the fake sign;
                // any other block means that block's real state.
                player.sendBlockChange(loca, block == null ? material.createBlockData() : block.getBlockData());
            } catch (Throwable ignored) {
                player.sendBlockChange(loca, block == null ? material : block.getType(), block == null ? (byte) 0 : block.getData());
            }
        }
    }
}
