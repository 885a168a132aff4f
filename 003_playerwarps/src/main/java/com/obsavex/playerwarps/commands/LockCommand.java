/*
 * Locks or unlocks a player warp that the sender owns or administers through pw.admin.lock. With
 * just a warp name it toggles the current state. With exactly one more word it sets the state
 * explicitly: false unlocks and any other word locks.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class LockCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager = PlayerWarpsImpl.getInstance();

    /**
     * Name, aliases and syntax come from the command config; whether the command is enabled
     * follows the lock-command flag.
     */
    public LockCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "lock-command-name"));
        super.setAliases(CommandConfig.getConfig().getStringList("lock-command-aliases").toArray(new String[0]));
        super.setPermissions(new String[] {"pw.lock"});
        super.setEnabled(CommandConfig.getConfig().getBoolean("lock-command"));
        super.setCommandManager(CommandConfig.getCommandManager());
        super.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "lock-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // The warp name is required.
        if (args.length < 2) {
            sendSyntax(context);
            return;
        }
        Warp playerWarp = warpManager.getPlayerWarp(args[1]);
        if (playerWarp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        if (!playerWarp.isWarpOwner(sender, "pw.admin.lock")) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-own"));
            return;
        }

        // Starting from the current state makes the two-argument form a toggle: a locked warp
        // takes the unlock branch and an unlocked one is locked.
        boolean locked = playerWarp.isWarpLocked();

        // Only exactly three arguments override the toggle, so with four or more the extra words
        // are ignored and the state flips.
        if (args.length == 3) {
            locked = args[2].equalsIgnoreCase("false"); //If they choose false then warp locked will be false and if they choose true it will be true
        }

        // Here locked means the warp should end up unlocked. For example, "lock home false" sets
        // locked to true and runs this branch.
        if (locked) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                    .getLanguageConfig(sender), "lang.warp-unlocked")
                    .replace("%warp_display%", playerWarp.getWarpDisplayName())
                    .replace("%warp%", playerWarp.getWarpName()));
            playerWarp.setWarpLocked(false);
        } else {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                    .getLanguageConfig(sender), "lang.warp-locked")
                    .replace("%warp_display%", playerWarp.getWarpDisplayName())
                    .replace("%warp%", playerWarp.getWarpName()));
            playerWarp.setWarpLocked(true);
        }
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> warps = new ArrayList<>();
        // Only the warp-name position gets suggestions.
        if (context.getArgs().length != 2) return warps;
        return CommandConfig.getOwnedWarps(context.getSender(), "pw.admin.lock")
                .stream().map(Warp::getWarpName).collect(Collectors.toList());
    }
}
