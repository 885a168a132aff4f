/*
 * Collects text from a player through a client-side sign editor. A session shows the player a fake
 * sign with preset lines, sends an open-editor packet and records itself in a static map keyed by
 * UUID. The ProtocolLib listener added by register catches the player's sign-update packet,
 * removes that session and runs its validator off the main thread. A rejection reopens the editor,
 * and acceptance sends the real block back. register must run before any session opens, because it
 * creates the map.
 */
package com.obsavex.playerwarps.integration;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.FieldAccessException;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.Arrays;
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

public class SignInputHook extends AbstractHook<PlayerWarpsImpl> {

    /**
     * One pending session per player; opening again replaces the earlier entry.
     */
    private static Map<UUID, SignSession> sessions;

    public SignInputHook() {
        super(PlayerWarpsImpl.getInstance().getPlugin(), PlayerWarpsImpl.getInstance());
    }

    @Override
    public boolean isPresent() {
        return Bukkit.getPluginManager().getPlugin("ProtocolLib") != null;
    }

    @Override
    public boolean isSupported() {
        return this.isPresent();
    }

    @Override
    public void register() {
        sessions = new ConcurrentHashMap<>();
        ProtocolLibrary.getProtocolManager().addPacketListener(
                new PacketAdapter(this.plugin, PacketType.Play.Client.UPDATE_SIGN) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                Player player = event.getPlayer();
                if (player == null) return;
                // Removing the entry means each packet consumes its session; players without a
                // session get their packet processed normally.
                SignSession session = sessions.remove(player.getUniqueId());
                if (session == null) return;
                // Cancelling stops the server from handling an update for a sign that was only
                // sent to this player as a block change.
                event.setCancelled(true);
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    boolean test;
                    // The packet holds lines as strings on some versions and as chat components on
                    // others. A FieldAccessException from the string read switches to converting
                    // each component's JSON into legacy text.
                    try {
                        test = session.validator.test(event.getPacket().getStringArrays().read(0));
                    } catch (FieldAccessException ex) {
                        test = session.validator.test(Arrays.stream(event.getPacket().getChatComponentArrays().read(0))
                                .map(wrappedChatComponent -> TextComponent.toLegacyText(ComponentSerializer.parse(wrappedChatComponent.getJson())))
                                .toArray(String[]::new));
                    }
                    if (!test) { // reopen if failed validation
                        // Reopens after 2 ticks on the main thread with the same session and
                        // height choice; open puts the session back in the map.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> session.open(player, session.useCurrentHeight), 2L);
                        return;
                    }
                    // Restores the block captured at open, replacing the fake sign in the player's
                    // view.
                    session.sendSignBlock(player, session.position.toLocation(player.getWorld()), session.block);
                });
            }
        });
    }

    /**
     * Blanks the line at index before opening; a fresh hook instance is enough because the session
     * map is static.
     */
    public static void promptForLines(List<String> lines, int index, Player p, Predicate<String[]> predicate, boolean useCurrentHeight) {
        lines.set(index, "");
        new SignInputHook().createSession(lines)
                .setValidator(predicate).open(p, useCurrentHeight);
    }

    public SignSession createSession(List<String> lines) {
        return new SignSession(lines);
    }

    /**
     * Holds the caller's line list, which open pads to four entries, along with the validator and
     * the position and block used for restoring.
     */
    public static class SignSession {
        private final List<String> lines;
        private Predicate<String[]> validator;
        private BlockPosition position;
        public Block block;
        public boolean useCurrentHeight;

        SignSession(List<String> lines) {
            this.lines = lines;
        }

        public SignSession setValidator(Predicate<String[]> validator) {
            this.validator = validator;
            return this;
        }

        @SuppressWarnings("deprecation")
        public void open(Player p, boolean useCurrentHeight) {
            Location location = p.getLocation();
            this.position = new BlockPosition(location.getBlockX(), (useCurrentHeight ? p.getLocation().getBlockY() : 
                    p.getWorld().getMaxHeight() - 1), location.getBlockZ());
            Location correctLocation = position.toLocation(p.getWorld());
            this.block = correctLocation.getBlock();
            this.useCurrentHeight = useCurrentHeight;
            PacketContainer openSign = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.OPEN_SIGN_EDITOR);
            try {
                while (lines.size() < 4) lines.add("");
                this.sendSignBlock(p, correctLocation, null);
                p.sendSignChange(correctLocation, lines.stream().map(ColorUtils::color).toArray(String[]::new));
                openSign.getBlockPositionModifier().write(0, position);
                ProtocolLibrary.getProtocolManager().sendServerPacket(p, openSign);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sessions.put(p.getUniqueId(), this);
        }

        @SuppressWarnings("deprecation")
        private void sendSignBlock(Player p, Location loc, Block block) {
            Material sign = Material.getMaterial("OAK_SIGN");
            if (sign == null) sign = Material.getMaterial("SIGN_POST");
            try {
                p.sendBlockChange(loc, block == null ? sign.createBlockData() : block.getBlockData());
            } catch (Throwable ignored2) {
                p.sendBlockChange(loc, block == null ? sign : block.getType(), (block == null ? 0 : block.getData()));
            }
        }
    }
}
