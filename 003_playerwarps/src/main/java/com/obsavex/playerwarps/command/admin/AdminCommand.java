package com.obsavex.playerwarps.command.admin;

import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.framework.core.CommandHandler;

/**
 * The admin root command, named after the main command with "admin" appended ("/pwadmin" for
 * "/pw"). Without a known sub command it sends the help.
 */
public class AdminCommand extends BaseCommand {

    public AdminCommand(CommandHandler plugin) {
        super(plugin, CommandConfig.getCommandName() + "admin");
    }

    @Override
    public void execute(CommandContext context) {
        this.getPlugin().getErrorSender().send(ErrorMessage.HELP, context);
    }
}
