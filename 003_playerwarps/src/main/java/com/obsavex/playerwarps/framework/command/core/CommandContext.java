package com.obsavex.playerwarps.framework.command.core;

import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * One run of a command: the sender, the typed label and the arguments after it (args[0] is the
 * sub command word), plus the root and sub command that handle it.
 */
public class CommandContext {

    private final CommandSender sender;
    private final String label;
    private final String[] args;
    private final BaseCommand command;
    private SubCommand subCommand;
    private boolean shortcut;

    public CommandContext(CommandSender sender, Command bukkitCommand, String label, String[] args, BaseCommand command) {
        this.sender = sender;
        this.label = label;
        this.args = args;
        this.command = command;
    }

    public CommandContext(CommandSender sender, Command bukkitCommand, String label, String[] args) {
        this(sender, bukkitCommand, label, args, null);
    }

    /**
     * A context for sending a message to the sender outside of a typed command.
     */
    public static CommandContext of(CommandSender sender) {
        return new CommandContext(sender, null, "", new String[0]);
    }

    public CommandSender getSender() {
        return this.sender;
    }

    public String getLabel() {
        return this.label;
    }

    public String[] getArgs() {
        return this.args;
    }

    public BaseCommand getCommand() {
        return this.command;
    }

    public SubCommand getSubCommand() {
        return this.subCommand;
    }

    public void setSubCommand(SubCommand subCommand) {
        this.subCommand = subCommand;
    }

    /**
     * True when a sub command was reached without its own word, as "/root <warp>".
     */
    public boolean isShortcut() {
        return this.shortcut;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }
}
