/*
 * A root command with a name, aliases and a list of sub commands; subclasses supply execute and
 * may override the description, permissions and executor type, which default to empty, none and
 * ALL. addSubCommand makes this command the parent of each sub command it lists. getSuggestions
 * offers the words of the sub commands the sender may run.
 */
package com.obsavex.playerwarps.framework.command.core.base;

import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.core.CommandHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

/**
 * A root command registered with the server. execute runs when no sub command word matched.
 */
public abstract class BaseCommand {

    private final CommandHandler plugin;
    private final String name;
    private final String[] aliases;
    /**
     * Copy-on-write, so sub commands can be added while suggestions iterate over the list.
     */
    private final List<SubCommand> subCommands = new CopyOnWriteArrayList<>();

    protected BaseCommand(CommandHandler plugin, String name, String... aliases) {
        this.plugin = plugin;
        this.name = name;
        this.aliases = aliases;
    }

    public abstract void execute(CommandContext context);

    /**
     * The words of the sub commands the sender may use.
     */
    public List<String> getSuggestions(CommandContext context) {
        List<String> suggestions = new ArrayList<>();
        boolean player = context.getSender() instanceof Player;
        for (SubCommand subCommand : this.subCommands) {
            if (this.plugin.lacksPermission(subCommand, context.getSender())) continue;
            // Players skip console-only sub commands and other senders skip player-only ones; ALL
            // passes for both.
            if (subCommand.getExecutorType() == (player ? CommandType.CONSOLE_ONLY : CommandType.PLAYER_ONLY)) continue;
            // Every alias of each allowed sub command is offered, with no filtering by what has
            // been typed.
            suggestions.addAll(Arrays.asList(subCommand.getAliases()));
        }
        return suggestions;
    }

    public String getSyntax(CommandContext context) {
        // Built from the typed label, so an alias shows as the sender typed it.
        return "/" + context.getLabel();
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return "";
    }

    public String[] getAliases() {
        return this.aliases;
    }

    public String[] getPermissions() {
        return new String[0];
    }

    public CommandType getExecutorType() {
        return CommandType.ALL;
    }

    public CommandHandler getPlugin() {
        return this.plugin;
    }

    public List<SubCommand> getSubCommands() {
        // The live list is returned, so sub commands added through it directly get no parent.
        return this.subCommands;
    }

    public void addSubCommand(SubCommand subCommand) {
        subCommand.setParentCommand(this);
        this.subCommands.add(subCommand);
    }
}
