/*
 * Deletes a player warp that the sender owns or administers through pw.admin.remove. When
 * confirmation is enabled in the config, the first call only records the warp for that sender and
 * asks for confirmation. A repeat call for a warp with the same display name, within the expiry
 * time, performs the removal. The pending map is static, so all instances share it, and a
 * scheduled task clears stale entries.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class RemoveCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager = PlayerWarpsImpl.getInstance();
    /**
     * Maps each sender to the warp awaiting confirmation. A sender holds at most one pending warp,
     * and a new request replaces the old one.
     */
    private static final HashMap<CommandSender, Warp> pendingRemovals = new HashMap<>();

    public RemoveCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "remove-command-name"));
        super.setAliases(CommandConfig.getConfig().getStringList("remove-command-aliases").toArray(new String[0]));
        super.setPermissions(new String[] {"pw.remove"});
        super.setEnabled(CommandConfig.getConfig().getBoolean("remove-command"));
        super.setCommandManager(CommandConfig.getCommandManager());
        super.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "remove-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        if (args.length < 2) {
            sendSyntax(context);
            return;
        }
        Warp playerWarp = warpManager.getPlayerWarp(args[1]);
        if (playerWarp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        if (!playerWarp.isWarpOwner(sender, "pw.admin.remove")) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-own"));
            return;
        }
        if (ConfigUtils.getConfig().getBoolean("settings.remove.confirmation")) {

            // A missing entry, or one for a warp with a different display name, starts or restarts
            // confirmation instead of removing.
            if (pendingRemovals.get(sender) == null || !pendingRemovals.get(sender).getWarpDisplayName().equals(playerWarp.getWarpDisplayName())) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.warp-remove-confirmation")
                        .replace("%warp_display%", playerWarp.getWarpDisplayName())
                        .replace("%warp%", playerWarp.getWarpName()));
                pendingRemovals.put(sender, playerWarp);
                // The expiry setting is in seconds and the scheduler counts ticks at 20 per
                // second, so 30 becomes 600 ticks. When it runs, the task clears the sender's entry
                // only if it still holds this warp.
                Bukkit.getScheduler().runTaskLater(plugin,
                        () -> pendingRemovals.remove(sender, playerWarp), 20 * ConfigUtils.getConfig().getInt("settings.remove.confirmation-expire-time"));
                return;
            }
            // Confirmed: the warp is removed and the pending entry dropped, so the next remove
            // asks again.
            removeAndNotify(sender, playerWarp);
            pendingRemovals.remove(sender);
            return;
        }
        // Without confirmation the warp is removed at once.
        removeAndNotify(sender, playerWarp);
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        // Suggests owned warp names at every argument position, since the argument count is not
        // checked.
        return CommandConfig.getOwnedWarps(context.getSender(), "pw.admin.remove").stream().map(Warp::getWarpName).collect(Collectors.toList());
    }

    /**
     * Logs, then removes the warp with false and the sender. It reports using the warp's name and
     * display name, read after the removal.
     */
    private void removeAndNotify(CommandSender sender, Warp warp) {
        MessageSender.log("Removing warp due to command execution");
        warp.removeWarp(false, sender);
        MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                .getLanguageConfig(sender), "lang.warp-removed")
                .replace("%warp_display%", warp.getWarpDisplayName())
                .replace("%warp%", warp.getWarpName()));
    }
}
