package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.command.CommandRegistry;
import com.obsavex.playerwarps.api.warp.command.WCommand;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.framework.core.CommandHandler;
import com.obsavex.playerwarps.gui.menu.CategoryFeature;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The main root command. With no arguments it opens the main menu for a player and sends the help
 * to the console; "help" sends the help; any other first word that is no sub command is taken as a
 * warp name and teleports as "teleport <warp> [player]" does.
 */
public class MainCommand extends BaseCommand implements CommandRegistry {

    /**
     * Only the commands added through the API, so a reload can hand them to the new instance.
     */
    private final List<WCommand> commands = new CopyOnWriteArrayList<>();
    private TeleportCommand teleportCommand;

    public MainCommand(CommandHandler plugin) {
        super(plugin, CommandConfig.getCommandName(), ConfigUtils.getConfig().getStringList("settings.command-aliases").toArray(new String[0]));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        if (args.length == 0 && sender instanceof Player) {
            // As /pw open does, the menus show the player's own warps and pages.
            ((PlayerGuiState) PlayerWarpsImpl.getInstance().getWarpPlayer(((Player) sender).getUniqueId()).getGUIPlayer()).setTargetUuid(((Player) sender).getUniqueId());
            PlayerWarpsImpl.getInstance().getGuiHandler().getMenu(CategoryFeature.class).open((Player) sender);
            return;
        }
        // The shortcut is off together with the teleport command.
        if (args.length == 0 || args[0].equalsIgnoreCase("help") || !CommandConfig.getConfig().getBoolean("teleport-command")) {
            this.getPlugin().getErrorSender().send(ErrorMessage.HELP, context);
            return;
        }
        if (this.teleportCommand == null) this.teleportCommand = new TeleportCommand();
        context.setShortcut(true);
        context.setSubCommand(this.teleportCommand);
        this.teleportCommand.execute(context);
    }

    @Override
    public List<String> getSuggestions(CommandContext context) {
        List<String> suggestions = new ArrayList<>(super.getSuggestions(context));
        if (CommandConfig.getConfig().getBoolean("teleport-command")) {
            if (this.teleportCommand == null) this.teleportCommand = new TeleportCommand();
            context.setShortcut(true);
            suggestions.addAll(this.teleportCommand.tabComplete(context));
        }
        return suggestions;
    }

    @Override
    public List<WCommand> getCommands() {
        return new ArrayList<>(this.commands);
    }

    @Override
    public void addSubCommand(WCommand command) {
        this.commands.add(command);
        this.addSubCommand((SubCommand) command);
    }
}
