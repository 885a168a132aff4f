/*
 * Bukkit command that dispatches to the sub commands of a BaseCommand. execute ranks the sub
 * commands whose aliases match the leading arguments with matchScore. It runs the first one that
 * passes the permission and sender-type checks, and otherwise falls back to the base command's own
 * handler or to an error. tabComplete ranks the same way but asks only the top sub command, then
 * keeps the suggestions that start with the last typed argument. execute always returns true,
 * because the real work and every error message happen in the scheduled task.
 */
package com.obsavex.playerwarps.command;

import com.obsavex.playerwarps.framework.core.CommandHandler;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpCommand extends org.bukkit.command.Command {

    /**
     * Handler taken from the BaseCommand; it supplies the plugin for scheduling, the permission
     * checks and the error sender.
     */
    private final CommandHandler plugin;
    private final BaseCommand info;

    public WarpCommand(BaseCommand info) {
        super(info.getName());
        this.info = info;
        this.plugin = info.getPlugin();
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Everything runs off the main thread, so sub command and base command execute methods are
        // called asynchronously.
        Bukkit.getScheduler().runTaskAsynchronously(plugin.getPlugin(), () -> {
            boolean found = false;
            CommandContext context = new CommandContext(sender, this, label, args, this.info);
            boolean isPlayer = sender instanceof Player;
            if (args.length >= 1) {
                // Candidates are sorted by descending score, so the longest matched alias is tried
                // first. For the arguments set and home, an alias "set home" scores 2 and is tried
                // before "set", which scores 1.
                for (SubCommand subCommand : this.info.getSubCommands().stream()
                        .filter(c -> matchScore(c, args) != -1)
                        .sorted((c2, c3) -> matchScore(c3, args) - matchScore(c2, args))
                        .collect(Collectors.toList())) {
                    // The context points at the candidate before any check, so error messages
                    // refer to that sub command.
                    context.setSubCommand(subCommand);
                    // found is set even when a later check refuses, so a matched but refused sub
                    // command never falls back to the base command.
                    found = true;
                    if (plugin.lacksPermission(this.info, sender) || plugin.lacksPermission(subCommand, sender)) {
                        plugin.getErrorSender().send(ErrorMessage.of("permissions", String.join(", ", subCommand.getPermissions())), context);
                        // A refused candidate sends its own error, and the next lower-ranked match
                        // is tried.
                        continue;
                    }
                    if (this.info.getExecutorType() == CommandType.PLAYER_ONLY && !isPlayer
                            || subCommand.getExecutorType() == CommandType.PLAYER_ONLY && !isPlayer) {
                        plugin.getErrorSender().send(ErrorMessage.PLAYER_ONLY, context);
                        continue;
                    }
                    if (this.info.getExecutorType() == CommandType.CONSOLE_ONLY && isPlayer
                            || subCommand.getExecutorType() == CommandType.CONSOLE_ONLY && isPlayer) {
                        plugin.getErrorSender().send(ErrorMessage.CONSOLE_ONLY, context);
                        continue;
                    }
                    subCommand.execute(context);
                    // At most one sub command runs per invocation.
                    return;
                }
            }
            if (found) return;
            // Reached only when no alias matched or no arguments were given. The base command runs
            // if the sender has its permission and is the right sender type.
            if (!plugin.lacksPermission(this.info, sender)) {
                if (this.info.getExecutorType() == CommandType.PLAYER_ONLY && !isPlayer) {
                    plugin.getErrorSender().send(ErrorMessage.PLAYER_ONLY, context);
                    return;
                }
                if (this.info.getExecutorType() == CommandType.CONSOLE_ONLY && isPlayer) {
                    plugin.getErrorSender().send(ErrorMessage.CONSOLE_ONLY, context);
                    return;
                }
                info.execute(context);
            } else {
                plugin.getErrorSender().send(ErrorMessage.of("permissions", String.join(", ", this.info.getPermissions())), context);
            }
        });
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> suggestions = new ArrayList<>();
        CommandContext context = new CommandContext(sender, this, label, args);
        boolean isPlayer = sender instanceof Player;
        // Sub command suggestions are used only from the second argument on; with fewer arguments,
        // only the base command suggests.
        if (args.length >= 2) {
            // Only the best ranked sub command is asked; otherwise the command's own suggestions are used
            Iterator<SubCommand> iterator = this.info.getSubCommands().stream()
                    .filter(c -> matchScore(c, args) != -1)
                    .sorted((c2, c3) -> matchScore(c3, args) - matchScore(c2, args))
                    .collect(Collectors.toList()).iterator();
            if (iterator.hasNext()) {
                SubCommand subCommand = iterator.next();
                // If the sender may not use the top sub command, no lower-ranked one is asked; the
                // base command's suggestions are used instead.
                if (!plugin.lacksPermission(subCommand, sender)
                        && (subCommand.getExecutorType() != CommandType.PLAYER_ONLY || isPlayer)
                        && (subCommand.getExecutorType() != CommandType.CONSOLE_ONLY || !isPlayer)) {
                    suggestions.addAll(subCommand.getSuggestions(context));
                    return filterSuggestions(suggestions, args);
                }
            }
        }
        // Each refusal returns the empty list, so a refused sender gets no suggestions and no
        // error message.
        if (plugin.lacksPermission(this.info, sender)) return suggestions;
        if (info.getExecutorType() == CommandType.PLAYER_ONLY && !isPlayer) return suggestions;
        if (info.getExecutorType() == CommandType.CONSOLE_ONLY && isPlayer) return suggestions;
        suggestions.addAll(info.getSuggestions(context));
        return filterSuggestions(suggestions, args);
    }

    private List<String> filterSuggestions(List<String> suggestions, String[] args) {
        // Keeps non-null suggestions that start with the last argument, ignoring case; a last
        // argument "Ho" keeps "home" and drops "shop".
        return suggestions.stream()
                .filter(Objects::nonNull)
                .filter(suggest -> suggest.toLowerCase().startsWith(args[(args.length - 1)].toLowerCase()))
                .collect(Collectors.toList());
    }

    // Number of matched words of the first fully matching alias, or -1 when no alias matches
    private static int matchScore(SubCommand subCommand, String[] args) {
        boolean triggers = false;
        int matches = 0;

        // Aliases are tried in order, and the loop stops at the first alias whose words all match;
        // alias words beyond the given arguments count as misses.
        for (String alias : subCommand.getAliases()) {
            int currentMatches = 0;
            String[] aliasArray = alias.split(" ");

            for (int index = 0; index < aliasArray.length; index++) {

                if (args.length >= index + 1 && args[index].equalsIgnoreCase(aliasArray[index]))
                    currentMatches++;
            }
            // Because the loop breaks right after a full match, matches ends up holding that
            // alias's count. Counts from partial matches are overwritten, and if no alias matches
            // fully, the method returns -1 whatever matches holds.
            matches = currentMatches;
            if (currentMatches == aliasArray.length) {
                triggers = true;
                break;
            }
        }
        return triggers ? matches : -1;
    }
}
