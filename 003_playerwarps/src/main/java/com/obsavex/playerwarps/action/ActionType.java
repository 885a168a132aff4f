/*
 * Maps each action keyword to a handler that takes a player and a text argument, plus a flag for
 * whether a player must be present. Callers pick a constant with fromName or valueOf and call run.
 * run enforces the player rule and substitutes %player% before handing the text to the handler.
 */
package com.obsavex.playerwarps.action;

import com.obsavex.playerwarps.database.SqlConnectionProvider;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public enum ActionType {

    CLOSE((player, string) -> player.closeInventory(), true),
    PLAYER(Player::performCommand, true),
    MESSAGE(MessageSender::send, false),
    BROADCAST((player, string) -> Bukkit.broadcastMessage(string), false),
    CONSOLE((player, string) -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), string), false),
    /**
     * Alias of CONSOLE. CONSOLE is declared earlier, so it already exists when this method
     * reference is bound.
     */
    SERVER(CONSOLE::run, false),
    /**
     * Only fires the preprocess event for listeners to see; the command itself is not dispatched.
     */
    COMMAND_EVENT((player, string) -> Bukkit.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(player, "/" + string)), true),
    CHAT_WAIT((player, string) -> {
        // Text is "message:value"; the message goes to the player and the value is stored under
        // their UUID. Text without ":" throws.
        String[] split = string.split(":", 2);
        MessageSender.send(player, split[0]);
        SqlConnectionProvider.playerNames.put(player.getUniqueId(), split[1]);
    }, true),
    ADD_MONEY((player, string) -> {
        // The amount must be a whole number, so Integer.parseInt throws on "1.5". Without an
        // economy hook nothing happens.
        if (EconomyHook.hasEconomy())
            EconomyHook.economy.depositPlayer(player, Integer.parseInt(string));
    }, true),
    TAKE_MONEY((player, string) -> {
        if (EconomyHook.hasEconomy())
            EconomyHook.economy.withdrawPlayer(player, Integer.parseInt(string));
    }, true),
    /**
     * The first space-separated word is the permission and the rest is the message. "pw.admin Hi
     * all" sends "Hi all" to holders of pw.admin. Text with no space throws.
     */
    PERM_BROADCAST((player, string) ->
            Bukkit.broadcast(string.substring(string.split(" ")[0].length() + 1), string.split(" ")[0]), false),
    GIVE_PERM((player, string) -> {
        if (EconomyHook.hasPermission())
            EconomyHook.permission.playerAdd(null, player, string);
    }, true),
    TAKE_PERM((player, string) -> {
        if (EconomyHook.hasPermission())
            EconomyHook.permission.playerRemove(null, player, string);
    }, true),
    SOUND((player, string) -> {
        // sound volume pitch
        String[] parts = string.split(" ");
        // Volume and pitch default to 1, so "X 0.5" plays X at volume 0.5 and pitch 1.
        float volume = parts.length == 1 ? 1 : Float.parseFloat(parts[1]);
        float pitch = parts.length <= 2 ? 1 : Float.parseFloat(parts[2]);
        try {
            player.playSound(player.getLocation(), Sound.valueOf(parts[0].toUpperCase()), volume, pitch);
        } catch (Throwable throwable) {
            // A name that is not a Sound constant falls back to the String overload, which plays
            // the sound by its key as given.
            player.playSound(player.getLocation(), parts[0], volume, pitch);
        }
    }, true);

    private final BiConsumer<Player, String> handler;
    private final boolean requiresPlayer;

    ActionType(BiConsumer<Player, String> handler, boolean requiresPlayer) {
        this.handler = handler;
        this.requiresPlayer = requiresPlayer;
    }

    public void run(Player player, String command) {
        if (this.handler == null) return;
        if (this.requiresPlayer && player == null)
            throw new UnsupportedOperationException("Player cannot be null for " + this.name());
        // %player% is replaced only when a player is present; with null the text passes through
        // unchanged.
        this.handler.accept(player, player == null ? command : command.replace("%player%", player.getName()));
    }

    public static ActionType fromName(String name) {
        try {
            // Lookup ignores case; an unknown or null name yields null instead of throwing.
            return ActionType.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }
}
