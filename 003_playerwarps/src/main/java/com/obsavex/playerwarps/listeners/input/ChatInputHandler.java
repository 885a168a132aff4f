/*
 * Takes a player's next chat message when a text template is waiting for them, cancels it, puts
 * the colourized message in place of %value% and runs each line of the result as an action. The
 * waiting entry is removed first, so it answers exactly one message. An optional handler can take
 * over single lines before they run.
 */
package com.obsavex.playerwarps.listeners.input;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.SqlConnectionProvider;
import com.obsavex.playerwarps.listener.PluginListener;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Consumes the next chat message from a player who has a pending entry in SqlConnectionProvider.playerNames.
 */
public class ChatInputHandler extends PluginListener<SqlConnectionProvider> {

    /**
     * Asked first for each line; when it returns true, that line is not run.
     */
    private BiFunction<AsyncPlayerChatEvent, String, Boolean> chatHandler;

    public ChatInputHandler(PlayerWarpsPlugin plugin,
                            SqlConnectionProvider manager) {
        super(plugin, manager);
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * LOWEST runs before other listeners, so they see the event already cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        SqlConnectionProvider manager = this.manager;
        // Removing instead of reading uses the entry up, even when the message is the cancel word.
        String value = SqlConnectionProvider.playerNames.remove(p.getUniqueId());
        if (value == null) return;
        e.setCancelled(true);
        // The cancel word is matched ignoring case, and the chat message stays cancelled.
        if (e.getMessage().equalsIgnoreCase(ConfigUtils.getLang().getString("lang.cancel-chat-wait"))) return;
        value = value.replace("%value%", ColorUtils.colorize(e.getMessage()));
        // The marker removes colour from the whole result, including colours the player typed.
        if (value.contains("!color ")) {
            value = ChatColor.stripColor(value.replace("!color ", ""));
        }
        // only the first line is sent right away, the rest a second later
        AtomicBoolean ab = new AtomicBoolean(false);
        String finalValue = value;
        Arrays.stream(finalValue.split("\n")).forEach(v -> {
            if (this.chatHandler != null && this.chatHandler.apply(e, v)) return;
            if (ab.get()) {
                // Every later line waits the same 20 ticks, so they all run together.
                Bukkit.getScheduler().runTaskLater(this.plugin, () -> MessageSender.runAction(p, v), 20L);
                return;
            }
            MessageSender.runAction(p, v);
            ab.set(true);
        });
    }

    /**
     * Replaces any earlier handler.
     */
    public ChatInputHandler addInputHandler(BiFunction<AsyncPlayerChatEvent, String, Boolean> handler) {
        this.chatHandler = handler;
        return this;
    }
}
