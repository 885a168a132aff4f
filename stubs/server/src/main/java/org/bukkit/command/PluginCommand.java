// Stand-in for the Bukkit server API (not served): a command declared in plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.usageMessage = "";
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // When the owning plugin is disabled, this stub returns false and runs nothing; Bukkit
        // throws a CommandException saying the plugin is disabled.
        if (!owningPlugin.isEnabled()) return false;
        if (!testPermission(sender)) return true;
        CommandExecutor target = executor != null ? executor : owningPlugin;
        boolean success;
        try {
            success = target.onCommand(sender, this, commandLabel, args);
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin " + owningPlugin.getName(), ex);
        }
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = null;
        if (completer != null) completions = completer.onTabComplete(sender, this, alias, args);
        if (completions == null && executor instanceof TabCompleter) {
            completions = ((TabCompleter) executor).onTabComplete(sender, this, alias, args);
        }
        if (completions == null && executor == null) completions = owningPlugin.onTabComplete(sender, this, alias, args);
        return completions == null ? super.tabComplete(sender, alias, args) : completions;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
