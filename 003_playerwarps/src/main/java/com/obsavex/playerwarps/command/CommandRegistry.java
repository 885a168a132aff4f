/*
 * Adds and removes root commands in the server's command map at runtime, reaching the map through
 * the server's commandMap field by reflection. registerCommand may first clear the command's
 * names, then wraps it in a WarpCommand, registers it and records a help topic; refreshCommands
 * asks the server to sync its command list. Every failure is caught: registration and removal
 * print the stack trace, the refresh stays silent.
 */
package com.obsavex.playerwarps.command;

import com.obsavex.playerwarps.framework.core.util.ReflectionUtils;
import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.help.GenericCommandHelpTopic;
import org.bukkit.help.HelpTopic;

public class CommandRegistry {

    public static void registerCommand(BaseCommand command, boolean removeOther, Collection<HelpTopic> helpTopics) {
        try {
            // Clearing first frees the name and aliases, so a command already holding them does
            // not keep them.
            if (removeOther) unregisterCommand(command);
            // The field is looked up on the running server's own class; if that class does not
            // declare it, this throws and nothing is registered.
            Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            f.setAccessible(true);

            final CommandMap commandMap = (CommandMap) f.get(Bukkit.getServer());
            Command cmd = new WarpCommand(command);
            cmd.setDescription(command.getDescription());
            cmd.setLabel(command.getName());
            cmd.setAliases(Arrays.asList(command.getAliases()));
            // The command's name also serves as the fallback prefix, so the command is reachable
            // as name:label too.
            commandMap.register(command.getName(), cmd);
            helpTopics.add(new GenericCommandHelpTopic(cmd));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void refreshCommands() {
        try {
            // When no CraftServer class is found, loadClass returns null and getMethod fails; the
            // catch swallows that, as it does a missing syncCommands.
            Class<?> craftServer = ReflectionUtils.loadClass("CraftServer");
            Method syncCommands = craftServer.getMethod("syncCommands");
            syncCommands.invoke(craftServer.cast(Bukkit.getServer()));
        } catch (Exception ignored) {
        }
    }

    public static void unregisterCommand(BaseCommand command) {
        try {
            Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            f.setAccessible(true);

            final CommandMap commandMap = (CommandMap) f.get(Bukkit.getServer());
            List<String> allAliases = new ArrayList<>(Arrays.asList(command.getAliases()));
            allAliases.add(command.getName());
            // Remove through the knownCommands field of the command map
            try {
                Field knownCommands;
                try {
                    // When the map is a subclass the field sits on its parent; otherwise it is
                    // read from the map's own class.
                    knownCommands = commandMap.getClass().getSuperclass().getDeclaredField("knownCommands");
                } catch (Exception ignored) {
                    knownCommands = commandMap.getClass().getDeclaredField("knownCommands");
                }
                knownCommands.setAccessible(true);
                Map<String, Command> actualCommands = (Map<String, Command>) knownCommands.get(commandMap);
                allAliases.forEach(actualCommands::remove);
                knownCommands.set(commandMap, actualCommands);
            } catch (Throwable ignored) {
            }

            // Remove through getKnownCommands as well
            try {
                // Second pass through the public getKnownCommands; an error on a server without it
                // is absorbed, and names already removed are simply not found.
                allAliases.forEach(alias -> {
                    Command act = commandMap.getKnownCommands().remove(alias);
                });
            } catch (Throwable ignored) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
