/*
 * Renames an existing player warp. execute first checks the argument count, that the warp exists,
 * and that the sender owns it or holds pw.admin.rename. It then validates the new name for
 * collisions, length and allowed characters, all before any money is involved. The sender's
 * balance is fetched through MessageSender.callAsync, and its callback performs the rename,
 * charges the configured cost and sends the replies. tabComplete suggests the warps the sender may
 * manage.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpSetter;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RenameCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public RenameCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "rename-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("rename-command-aliases").toArray(new String[0]));
        this.setPermissions(new String[]{"pw.rename"});
        // The command stays disabled whenever settings.pwarp-only-use-names is true, even if
        // rename-command is switched on.
        this.setEnabled(CommandConfig.getConfig().getBoolean("rename-command") && !ConfigUtils.getConfig().getBoolean("settings.pwarp-only-use-names"));
        this.setOptions(CommandConfig.getCommandOptions());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "rename-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // execute reads args[1] as the current warp name and args[2] as the new one, so fewer than
        // three entries only shows the syntax.
        if (args.length < 3) {
            this.sendUsage(context);
            return;
        }
        Warp warp = this.warpManager.getPlayerWarp(args[1]);
        if (warp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        if (!warp.isWarpOwner(sender, "pw.admin.rename")) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.warp-dont-own"));
            return;
        }
        // Colour codes are translated first and then stripped for senders without pw.set.color, so
        // every later check sees exactly the name that will be stored.
        String newName = ColorUtils.color(args[2]);
        if (!sender.hasPermission("pw.set.color")) newName = ChatColor.stripColor(newName);
        // An existing warp with that name and a name rejected by isInvalidWarpName both produce
        // the same name-taken message.
        if (this.warpManager.getPlayerWarp(newName) != null || this.warpManager.isInvalidWarpName(newName)) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.name-taken-set"));
            return;
        }
        int maxChars = ConfigUtils.getConfig().getInt("settings.set.max-warp-name-chars");
        // The WarpSetter is used only for its name checks, which run in the order too long, too
        // short, then invalid; the first failure is reported and ends the command.
        WarpSetter setter = new WarpSetter(newName);
        if (setter.isNameTooLong(maxChars)) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.name-too-long-set").replace("%max%", MessageSender.formatNumber(maxChars)));
            return;
        }
        int minChars = ConfigUtils.getConfig().getInt("settings.set.min-warp-name-chars");
        if (setter.isNameTooShort(minChars)) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.name-too-short-set").replace("%min%", MessageSender.formatNumber(minChars)));
            return;
        }
        if (setter.hasInvalidName()) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.invalid-name-set").replace("%name%", newName));
            return;
        }
        int cost = ConfigUtils.getConfig().getInt("settings.rename.rename-cost");
        // newName is reassigned above, so it is copied into an effectively final variable for use
        // inside the lambda.
        String finalNewName = newName;
        // The callable yields 0 when no economy is hooked or the sender is not a Player, for
        // example the console; the second lambda receives that balance.
        MessageSender.callAsync((Callable<Double>) () -> EconomyHook.economy == null || !(sender instanceof Player) ? 0D : EconomyHook.economy.getBalance((Player) sender), (balance) -> {
            // A cost of -1, a missing economy or a non-player sender makes the rename free and
            // skips the balance check.
            if (EconomyHook.economy == null || cost == -1 || !(sender instanceof Player)) {
                warp.setWarpName(finalNewName);
            } else {
                // With cost 500 and balance 499.5 the rename is refused and the warp keeps its old
                // name.
                if (balance < cost) {
                    MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.money-not-enough-rename").replace("%price%", MessageSender.formatNumber(cost)));
                    return;
                }
                warp.setWarpName(finalNewName);
                // The withdrawal is queued with runTask, which runs it on the server's main thread
                // on a later tick; the rename and the messages do not wait for it.
                Bukkit.getScheduler().runTask(this.warpManager.getPlugin(), () -> EconomyHook.economy.withdrawPlayer((Player) sender, cost));
                MessageSender.sendMessage(sender, ConfigUtils
                        .getString(ConfigUtils.getLang(sender), "lang.money-taken")
                        .replace("%warp_display%", warp.getWarpDisplayName())
                        .replace("%warp%", warp.getWarpName()).replace("%price%", MessageSender.formatNumber(cost)));
            }
            // This message is sent on both paths, and getWarpName now returns the new name because
            // setWarpName has already run.
            MessageSender.sendMessage(sender, ConfigUtils
                    .getString(ConfigUtils.getLang(sender), "lang.successfully-renamed-warp")
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
        });
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> defaultTab = new ArrayList<>();
        // Suggestions are given only while the second argument, the current warp name, is being
        // typed.
        if (context.getArgs().length != 2)
            return defaultTab;
        return CommandConfig.getManageableWarps(context.getSender(), "pw.admin.rename").stream()
                .map(Warp::getWarpName).collect(Collectors.toList());
    }
}
