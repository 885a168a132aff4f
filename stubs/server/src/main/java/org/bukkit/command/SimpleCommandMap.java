// Stand-in for the Bukkit server API (not served): the working command table.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {

    protected Map<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    /**
     * This constructor registers no default commands; Bukkit's SimpleCommandMap constructor
     * registers its built-in commands.
     */
    public SimpleCommandMap(Server server) {
        this.server = server;
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(label, command, false, prefix);
        // A failed alias registration is ignored here, and the alias stays on the command; Bukkit
        // removes such aliases from the command's alias list.
        for (String alias : command.getAliases()) register(alias.toLowerCase(Locale.ROOT).trim(), command, true, prefix);
        if (!registered) command.setLabel(prefix + ":" + label);
        command.register(this);
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        Command conflict = knownCommands.get(label);
        if (isAlias && conflict != null) return false;
        if (conflict != null && conflict.getLabel().equals(label)) return false;
        if (!isAlias) command.setLabel(label);
        knownCommands.put(label, command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ", -1);
        if (args.length == 0) return false;
        String sentCommandLabel = args[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(sentCommandLabel);
        if (target == null) return false;
        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int spaceIndex = cmdLine.indexOf(' ');
        List<String> completions = new ArrayList<>();
        if (spaceIndex == -1) {
            String prefix = sender instanceof org.bukkit.entity.Player ? "/" : "";
            // Every known key that matches is offered, in map order. Bukkit skips commands the
            // sender lacks permission for and sorts the results without regard to case.
            for (Map.Entry<String, Command> e : knownCommands.entrySet()) {
                if (e.getKey().startsWith(cmdLine.toLowerCase(Locale.ROOT))) completions.add(prefix + e.getKey());
            }
            return completions;
        }
        Command target = getCommand(cmdLine.substring(0, spaceIndex));
        if (target == null) return null;
        String[] args = cmdLine.substring(spaceIndex + 1).split(" ", -1);
        return target.tabComplete(sender, cmdLine.substring(0, spaceIndex), args);
    }

    @Override
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }
}
