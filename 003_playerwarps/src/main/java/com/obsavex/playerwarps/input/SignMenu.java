package com.obsavex.playerwarps.input;

import com.obsavex.playerwarps.integration.SignInputHook;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Asks a player for text on a sign editor. The line at inputLine starts empty; onDone gets the
 * lines typed and returns false to reopen the editor.
 */
public final class SignMenu {

    private SignMenu() {
    }

    /**
     * Throws when ProtocolLib is not installed, since the editor needs it.
     */
    public static void open(List<String> lines, int inputLine, Player player, Predicate<String[]> onDone,
                            boolean fixOldFlashing) {
        if (Bukkit.getPluginManager().getPlugin("ProtocolLib") == null) {
            throw new IllegalStateException("ProtocolLib is not installed");
        }
        SignInputHook.promptForLines(lines, inputLine, player, onDone, fixOldFlashing);
    }
}
