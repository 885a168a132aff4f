// Stand-in for the Bukkit server API (not served): whoever runs a command.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender extends Permissible {

    void sendMessage(String message);

    String getName();

    Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
