/*
 * Handles the about subcommand by sending a fixed block of chat lines that credit the plugin and
 * report its running version. Each line goes through MessageSender with a %prefix% placeholder and
 * ampersand color codes.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.command.CommandSender;

public class AboutCommand extends SubCommand {

    public AboutCommand() {
        super("about");
        this.setNoPermissionMessage(CommandConfig.getPrefix());
    }

    @Override
    public void execute(final CommandContext context) {
        CommandSender sender = context.getSender();
        MessageSender.send(sender, "%prefix% &7&l&m----------&7&l[ &b&lPlayer Warps &7&l]&m----------");
        MessageSender.send(sender, "%prefix% &bThe developer of &dPlayer Warps&b is: &dExampleDev");
        MessageSender.send(sender, "%prefix% &bThe developer's spigot&b: &dhttps://profile.example/");
        // The version is read from the plugin's description each time the command runs, so it
        // reflects the loaded plugin rather than a value written into this class.
        MessageSender.send(sender, "%prefix% &bThe version of this plugin is: &dv" + plugin.getDescription().getVersion());
        MessageSender.send(sender, "%prefix% &bThis plugin was made with &dlove&b.");
        MessageSender.send(sender, "%prefix% &7&l&m----------&7&l[ &b&lPlayer Warps &7&l]&m----------");
    }
}
