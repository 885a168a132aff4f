// Stand-in for the Bukkit server API (not served): the table of commands.
package org.bukkit.command;

import java.util.List;
import java.util.Map;

public interface CommandMap {

    boolean register(String label, String fallbackPrefix, Command command);

    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String cmdLine) throws CommandException;

    Command getCommand(String name);

    List<String> tabComplete(CommandSender sender, String cmdLine);

    Map<String, Command> getKnownCommands();
}
