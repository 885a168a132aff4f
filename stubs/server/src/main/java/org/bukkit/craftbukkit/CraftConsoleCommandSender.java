// Stand-in for the Bukkit server (not served): the console, which prints [console] lines.
package org.bukkit.craftbukkit;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public class CraftConsoleCommandSender extends CraftCommandSender implements ConsoleCommandSender {

    private final CraftServer server;

    CraftConsoleCommandSender(CraftServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        for (String line : message.split("\n", -1)) server.print("[console] " + ChatColor.stripColor(line));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
