/*
 * Creates a normal warp at the executing player's current location, owned by that player, another
 * online player, or the server. When the pwarp-only-use-names setting is on, the warp is named
 * after the player and the optional owner is args[1]. Otherwise args[1] is the warp name and the
 * optional owner is args[2]. Building and saving the warp is handed to WarpSetter.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.warp.WarpSetter;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class SetCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public SetCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "set-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("set-command-aliases").toArray(new String[0]));
        // The pw.set permission is required only when set-command-permission is true in the
        // command config.
        if (CommandConfig.getConfig().getBoolean("set-command-permission")) {
            this.setPermissions("pw.set");
        }
        this.setType(CommandType.PLAYER_ONLY);
        this.setEnabled(CommandConfig.getConfig().getBoolean("set-command"));
        this.setNoPermissionMessage(CommandConfig.getPrefix());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "set-command-syntax"));
    }

    @Override
    public void execute(final CommandContext context) {
        Player player = (Player) context.getSender();
        String[] args = context.getArgs();
        boolean namesOnly = ConfigUtils.getSettings().getBoolean("settings.pwarp-only-use-names");
        // Outside names-only mode a warp name is required, so the label alone only shows usage. In
        // names-only mode any non-empty argument list passes.
        if (args.length <= (namesOnly ? 0 : 1)) {
            this.sendUsage(context);
            return;
        }

        UUID warpPlayerId = player.getUniqueId();
        if (args.length > (namesOnly ? 1 : 2)) {
            if (!player.hasPermission("pw.admin.set")) {
                this.getCommandHandler().getErrorSender().send(ErrorMessage.create("permissions", "pw.admin.set")
                        .with("reason", CommandConfig.getConfig().getString("set-command-reason")), context);
                return;
            }

            // The literal 'console' or 'server' gives a null owner id, which is passed as-is to
            // getWarpPlayer.
            if (args[namesOnly ? 1 : 2].equals("console") || args[namesOnly ? 1 : 2].equals("server")) {
                warpPlayerId = null;
            } else {
                Player other = Bukkit.getPlayer(args[namesOnly ? 1 : 2]);
                if (other == null) {
                    MessageSender.send(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.no-player-joined"));
                    return;
                }

                warpPlayerId = other.getUniqueId();
            }
        }

        // Color codes in the typed name are converted here and then removed again unless the
        // player has pw.set.color.
        String warpName = namesOnly ? player.getName() : ColorUtils.colorize(args[1]);
        if (!player.hasPermission("pw.set.color"))
            warpName = ChatColor.stripColor(warpName);


        // The location is always the executing player's own position, even when the warp is
        // created for someone else.
        new WarpSetter(warpName, this.warpManager.getWarpPlayer(warpPlayerId), this.warpManager.createWarpLocation(player.getLocation()))
                .setWarp(player, WarpType.NORMAL, null);
    }
}
