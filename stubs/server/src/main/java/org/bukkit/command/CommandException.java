// Stand-in for the Bukkit server API (not served): a failure while running a command.
package org.bukkit.command;

public class CommandException extends RuntimeException {

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
