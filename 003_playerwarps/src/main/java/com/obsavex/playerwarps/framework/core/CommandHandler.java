/*
 * Builds the main root command, attaches the enabled sub commands to it, registers it with the
 * server through CommandRegistry and keeps it in a list that unregisterCommands later trims. It
 * also answers permission checks for roots and sub commands. It owns one MessageHandlers whose
 * per-message handlers decide what each error message does, and sub commands reach it through
 * their parent root. Only after registerCommands has run does getCommands hold the root.
 */
package com.obsavex.playerwarps.framework.core;

import com.obsavex.playerwarps.command.CommandRegistry;
import com.obsavex.playerwarps.command.admin.AddWarpsCommand;
import com.obsavex.playerwarps.command.admin.DbExecCommand;
import com.obsavex.playerwarps.command.admin.ReloadCommand;
import com.obsavex.playerwarps.command.admin.RemoveAllCommand;
import com.obsavex.playerwarps.commands.AboutCommand;
import com.obsavex.playerwarps.commands.AmountCommand;
import com.obsavex.playerwarps.commands.BanCommand;
import com.obsavex.playerwarps.commands.CategoryCommand;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.commands.CostCommand;
import com.obsavex.playerwarps.commands.DescCommand;
import com.obsavex.playerwarps.commands.FavouriteCommand;
import com.obsavex.playerwarps.commands.IconCommand;
import com.obsavex.playerwarps.commands.ListCommand;
import com.obsavex.playerwarps.commands.LockCommand;
import com.obsavex.playerwarps.commands.MainCommand;
import com.obsavex.playerwarps.commands.OpenCommand;
import com.obsavex.playerwarps.commands.PasswordCommand;
import com.obsavex.playerwarps.commands.RateCommand;
import com.obsavex.playerwarps.commands.RemoveCommand;
import com.obsavex.playerwarps.commands.RenameCommand;
import com.obsavex.playerwarps.commands.ResetCommand;
import com.obsavex.playerwarps.commands.RtpCommand;
import com.obsavex.playerwarps.commands.SetCommand;
import com.obsavex.playerwarps.commands.SetOwnerCommand;
import com.obsavex.playerwarps.commands.TeleportCommand;
import com.obsavex.playerwarps.commands.WhitelistCommand;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Builds the plug-in's root commands with their sub commands, registers them with the server and
 * sends the error messages through the handlers set on it.
 */
public class CommandHandler {

    private final JavaPlugin plugin;
    private final MessageHandlers messageHandlers = new MessageHandlers();
    /**
     * Copy-on-write so the list returned by getCommands can be iterated while commands are
     * removed; each iteration sees a snapshot.
     */
    private final List<BaseCommand> commands = new CopyOnWriteArrayList<>();

    /**
     * mainClass is the plug-in's main class; the commands themselves are listed in registerCommands.
     */
    public CommandHandler(JavaPlugin plugin, Class<? extends JavaPlugin> mainClass) {
        this.plugin = plugin;
    }

    /**
     * Creates the main root, then every sub command, which attaches itself to the root in its
     * constructor; disabled ones are left out. The root replaces any command with the same name or
     * alias.
     */
    public CommandHandler registerCommands() {
        // Built and handed to CommandConfig first: the loop below calls getParentCommand on each
        // enabled sub command without a null check, so each needs its parent by then.
        MainCommand mainCommand = new MainCommand(this);
        CommandConfig.setCommands(mainCommand);
        List<SubCommand> subCommands = Arrays.asList(new AboutCommand(), new AmountCommand(), new BanCommand(),
                new CategoryCommand(), new CostCommand(), new DescCommand(), new FavouriteCommand(), new IconCommand(),
                new ListCommand(), new LockCommand(), new OpenCommand(), new PasswordCommand(), new RateCommand(),
                new RemoveCommand(), new RenameCommand(), new ResetCommand(), new RtpCommand(), new SetCommand(),
                new SetOwnerCommand(), new TeleportCommand(), new WhitelistCommand(),
                new AddWarpsCommand(), new DbExecCommand(), new ReloadCommand(), new RemoveAllCommand());
        // The enabled state is read once, right after all sub commands have been constructed.
        for (SubCommand subCommand : subCommands) {
            if (subCommand.isEnabled()) subCommand.getParentCommand().addSubCommand(subCommand);
        }
        CommandRegistry.registerCommand(mainCommand, true, new ArrayList<HelpTopic>());
        this.commands.add(mainCommand);
        // Refreshed once after the root is added; returning this lets the calls be chained.
        CommandRegistry.refreshCommands();
        return this;
    }

    public void unregisterCommands(BaseCommand[] commands) {
        // Each root is unregistered and dropped from the list; one not in the list is skipped by
        // remove, and a null array throws NullPointerException.
        for (BaseCommand command : commands) {
            CommandRegistry.unregisterCommand(command);
            this.commands.remove(command);
        }
        // Runs once after the whole batch, even when the array is empty.
        CommandRegistry.refreshCommands();
    }

    public List<BaseCommand> getCommands() {
        return this.commands;
    }

    public JavaPlugin getPlugin() {
        return this.plugin;
    }

    /**
     * True when the sender misses any of the command's permissions.
     */
    public boolean lacksPermission(BaseCommand command, CommandSender sender) {
        return lacksAny(command.getPermissions(), sender);
    }

    public boolean lacksPermission(SubCommand command, CommandSender sender) {
        return lacksAny(command.getPermissions(), sender);
    }

    private static boolean lacksAny(String[] permissions, CommandSender sender) {
        // anyMatch stops at the first permission the sender lacks; with permissions {"pw.set",
        // "pw.admin"} and only pw.set held, the result is true. An empty array yields false, so
        // such a command needs no permission.
        return Arrays.stream(permissions).anyMatch(permission -> !sender.hasPermission(permission));
    }

    public MessageHandlers getErrorSender() {
        return this.messageHandlers;
    }

    /**
     * One handler per message; a message without a handler is not sent.
     */
    public class MessageHandlers {

        /**
         * EnumMap keyed by message: setHandler with a null message throws NullPointerException,
         * and a second handler for the same message replaces the first.
         */
        private final Map<ErrorMessage, Consumer<CommandContext>> handlers = new EnumMap<>(ErrorMessage.class);

        public MessageHandlers setHandler(ErrorMessage message, Consumer<CommandContext> handler) {
            this.handlers.put(message, handler);
            return this;
        }

        /**
         * Ends a chain such as getErrorSender().setHandler(...).setHandler(...).build() by
         * returning the outer handler, reachable because this is an inner class.
         */
        public CommandHandler build() {
            return CommandHandler.this;
        }

        /**
         * Passes the context unchanged to the handler, which decides what the sender sees.
         */
        public void send(ErrorMessage message, CommandContext context) {
            Consumer<CommandContext> handler = this.handlers.get(message);
            if (handler != null) handler.accept(context);
        }
    }
}
