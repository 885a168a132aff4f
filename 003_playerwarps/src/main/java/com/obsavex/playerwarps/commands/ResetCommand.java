/*
 * Moves an existing warp to the sender's current position. execute casts the sender to Player,
 * matching the PLAYER_ONLY type set in the constructor. Before any money is involved, it checks in
 * turn that the warp exists, that the sender owns it, that it is not a sign warp, that the
 * expansion registry allows setting a warp (unless the sender bypasses it), and that the sender's
 * world is not disabled. The balance is then read through MessageSender.callAsync, and its
 * callback charges the cost and relocates the warp.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.database.ExpansionRegistryImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ResetCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public ResetCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "reset-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("reset-command-aliases").toArray(new String[0]));
        this.setPermissions(new String[]{"pw.reset"});
        this.setType(CommandType.PLAYER_ONLY);
        this.setEnabled(CommandConfig.getConfig().getBoolean("reset-command"));
        this.setOptions(CommandConfig.getCommandOptions());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "reset-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        Player sender = (Player) context.getSender();
        String[] args = context.getArgs();
        if (args.length < 2) {
            this.sendUsage(context);
            return;
        }
        // The WarpSetter is used here only for its disabled-world check against the sender's
        // current world.
        WarpSetter setter = new WarpSetter(args[1]);
        Warp warp = this.warpManager.getPlayerWarp(args[1]);
        if (warp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        if (!warp.isWarpOwner(sender, "pw.admin.reset")) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.warp-dont-own"));
            return;
        }
        // Sign warps are refused, so their location cannot be changed by this command.
        if (warp.getWarpType() == WarpType.SIGN) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.change-location-sign"));
            return;
        }
        // When canSetWarp refuses, execute returns without sending a message of its own.
        if (!sender.hasPermission("pw.admin.bypass") && !((ExpansionRegistryImpl) this.warpManager.getExpansionRegistry()).canSetWarp(sender)) {
            return;
        }
        // The world checked is the one the sender stands in, because that is where the warp would
        // be moved.
        if (setter.isWorldDisabled(sender.getWorld().getName()) && !sender.hasPermission("pw.admin.disabledworlds")) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.disabled-world-set"));
            return;
        }
        int cost = ConfigUtils.getConfig().getInt("settings.reset.reset-cost");
        // No non-player branch is needed here because the sender is always a Player.
        MessageSender.callAsync((Callable<Double>) () -> EconomyHook.economy == null ? 0.0 : EconomyHook.economy.getBalance(sender), (balance) -> {
            // A cost of -1 or a missing economy makes the reset free; otherwise a balance below
            // cost stops the callback before the location changes.
            if (EconomyHook.economy != null && cost != -1) {
                if (balance < cost) {
                    MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.money-not-enough-reset").replace("%price%", MessageSender.formatNumber(cost)));
                    return;
                }
                // The withdrawal runs later on the main thread via runTask; the relocation below
                // does not wait for it.
                Bukkit.getScheduler().runTask(this.warpManager.getPlugin(), () -> EconomyHook.economy.withdrawPlayer(sender, cost));
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.money-taken")
                        .replace("%warp_display%", warp.getWarpDisplayName())
                        .replace("%warp%", warp.getWarpName()).replace("%price%", MessageSender.formatNumber(cost)));
            }
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.successfully-reset-warp"));
            // The location is read when the callback runs, not when the command was typed, so a
            // player who moves in between is saved at the newer spot; setLocationSafe is called
            // after the new location is stored.
            warp.getWarpLocation().setWarpLocation(this.warpManager.createWarpLocation(sender.getLocation()));
            warp.getWarpLocation().setLocationSafe();
        });
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> defaultTab = new ArrayList<>();
        // Only the second argument, the warp name, gets suggestions.
        if (context.getArgs().length != 2)
            return defaultTab;
        return CommandConfig.getManageableWarps(context.getSender(), "pw.admin.reset").stream()
                .map(Warp::getWarpName).collect(Collectors.toList());
    }
}
