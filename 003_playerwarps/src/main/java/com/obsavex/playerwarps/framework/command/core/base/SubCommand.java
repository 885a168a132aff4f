/*
 * Base for one word under a root command, holding the name, aliases, permissions, syntax text,
 * sender type and enabled flag that the handler reads. The parent root links it to the rest:
 * getCommandHandler goes through the parent to the CommandHandler, whose error sender delivers the
 * syntax message. A parent must therefore be set before sendSyntax or getCommandHandler is used.
 * Subclasses supply execute and may override tabComplete.
 */
package com.obsavex.playerwarps.framework.command.core.base;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.warp.command.WCommand;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.framework.core.CommandHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * A word under a root command ("/root <name> ..."). The root it belongs to is set by one of the
 * parent setters; the handler's permission and sender checks run before execute.
 */
public abstract class SubCommand implements WCommand {

    /**
     * Read once when the object is built, from the plug-in's static instance.
     */
    protected final Plugin plugin = PlayerWarpsPlugin.getInstance();
    protected final Plugin PluginMain = this.plugin;
    private final String name;
    /**
     * Empty by default: getAliases then yields only the name, and an empty permission array makes
     * the handler's permission check refuse no one.
     */
    private String[] aliases = new String[0];
    private String[] permissions = new String[0];
    /**
     * The handler reads this once, right after construction, when deciding whether to attach the
     * command.
     */
    private boolean enabled = true;
    private String syntax = "";
    private CommandType type = CommandType.ALL;
    private BaseCommand parent;

    public SubCommand(String name) {
        this.name = name;
    }

    public abstract void execute(CommandContext context);

    /**
     * Returns a new empty list by default; getSuggestions calls this, so an override serves both.
     */
    public List<String> tabComplete(CommandContext context) {
        return new ArrayList<>();
    }

    public List<String> getSuggestions(CommandContext context) {
        return this.tabComplete(context);
    }

    public String getName() {
        return this.name;
    }

    /**
     * The name followed by the configured aliases; any of them selects this command.
     */
    public String[] getAliases() {
        // Builds a new array on each call, name first: name "set" with aliases {"create"} gives
        // {"set", "create"}.
        List<String> all = new ArrayList<>();
        all.add(this.name);
        all.addAll(Arrays.asList(this.aliases));
        return all.toArray(new String[0]);
    }

    public void setAliases(String... aliases) {
        this.aliases = aliases;
    }

    public String[] getPermissions() {
        return this.permissions;
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The syntax text with %cmd% replaced by the typed root label.
     */
    public String getSyntax(CommandContext context) {
        // Replaces every %cmd%: syntax "/%cmd% set <name>" with label "pw" gives "/pw set <name>";
        // with no label the raw text is returned.
        return context.getLabel() == null ? this.syntax : this.syntax.replace("%cmd%", context.getLabel());
    }

    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    public void sendSyntax(CommandContext context) {
        // Sends only the INCORRECT_SYNTAX message; its handler decides the text, and without a
        // handler nothing is sent.
        this.getCommandHandler().getErrorSender().send(ErrorMessage.INCORRECT_SYNTAX, context);
    }

    public void sendUsage(CommandContext context) {
        this.sendSyntax(context);
    }

    public CommandType getExecutorType() {
        return this.type;
    }

    public void setType(CommandType type) {
        this.type = type;
    }

    public BaseCommand getParentCommand() {
        return this.parent;
    }

    public void setParentCommand(BaseCommand parent) {
        this.parent = parent;
    }

    /**
     * This and the following setters do nothing but set the parent, as setParentCommand does.
     */
    public void setCommandManager(BaseCommand parent) {
        this.setParentCommand(parent);
    }

    public void setCommandOptions(BaseCommand parent) {
        this.setParentCommand(parent);
    }

    public void setOptions(BaseCommand parent) {
        this.setParentCommand(parent);
    }

    public void setNoPermissionMessage(BaseCommand parent) {
        this.setParentCommand(parent);
    }

    public void setConfig(BaseCommand parent) {
        this.setParentCommand(parent);
    }

    public CommandHandler getCommandHandler() {
        // Throws NullPointerException when no parent has been set.
        return this.parent.getPlugin();
    }

    public CommandHandler getCommandManager() {
        return this.getCommandHandler();
    }
}
