/*
 * Lets a warp's owner, or a sender passing the pw.admin.cost check, set or clear the price on a
 * warp. The command name, aliases, enabled flag and syntax text are read from the command config
 * once, when the command is built. The set and remove keywords are read from the same config on
 * every call. The set branch parses the price and checks it against the owning player's limits
 * before writing it, and the remove branch clears a cost only if one exists. Tab completion offers
 * the two keywords, then warp names.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class CostCommand extends SubCommand {

    /**
     * Warp registry taken once from the singleton at construction and used for every warp lookup
     * below.
     */
    private final PlayerWarpsImpl warpManager;

    public CostCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "cost-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("cost-command-aliases").toArray(new String[0]));
        this.setPermissions("pw.cost");
        this.setEnabled(CommandConfig.getConfig().getBoolean("cost-command"));
        this.setNoPermissionMessage(CommandConfig.getPrefix());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "cost-command-syntax"));
    }

    @Override
    public void execute(final CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // Both branches need the keyword in args[1] and the warp name in args[2], so fewer than
        // three arguments only shows usage.
        if (args.length < 3) {
            this.sendUsage(context);
            return;
        }

        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"))) {
            if (args.length < 4) {
                this.sendUsage(context);
                return;
            }

            // Everything after the third argument is rejoined as the price text. For 'cost set
            // spawn 12.5' the offset is 4+3+5+3 = 15, which is the three argument lengths plus
            // three separating spaces, and this leaves '12.5'.
            String price = String.join(" ", args).substring(args[0].length() + args[1].length() + args[2].length() + 3);
            // -1 is the parse fallback, so unparsable text is rejected here. Any minus sign is
            // also refused, so a negative price never reaches the range checks.
            if (NumberUtils.parseDouble(price, -1) == -1 || price.contains("-")) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.not-a-number"));
                return;
            }

            double warpPrice = Double.parseDouble(price);
            // NaN parses without error but fails every numeric comparison, so without this check
            // it would pass both the max and the min tests.
            if (Double.isNaN(warpPrice)) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.not-a-number"));
                return;
            }

            Warp warp = this.warpManager.getPlayerWarp(args[2]);
            if (warp == null) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-exist"));
                return;
            }

            if (!warp.isWarpOwner(sender, "pw.admin.cost")) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-own"));
                return;
            }

            // -1 means there is no upper limit, and that also applies when the warp has no owning
            // player record. For example, with a max of 100 a price of 150 is refused and 100 is
            // accepted.
            double max = warp.getWarpPlayer() == null ? -1 : warp.getWarpPlayer().getMaxWarpCostPrice();
            if (max != -1 && warpPrice > max) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.max-cost")
                        .replace("%max%", String.valueOf(max)));
                return;
            }

            // The lower bound follows the same rule: -1 disables it, and with a min of 5 a price
            // of 4.99 is refused.
            double min = warp.getWarpPlayer() == null ? -1 : warp.getWarpPlayer().getMinWarpCostPrice();
            if (min != -1 && warpPrice < min) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.min-cost")
                        .replace("%min%", String.valueOf(min)));
                return;
            }

            // The reply echoes the price text as typed rather than the parsed double, so '12.50'
            // is shown as '12.50'.
            MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.warp-cost-set")
                    .replace("%cost%", price));
            warp.setWarpCost(warpPrice);
        } else if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"))) {
            Warp warp = this.warpManager.getPlayerWarp(args[2]);
            if (warp == null) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-exist"));
                return;
            }

            if (!warp.isWarpOwner(sender, "pw.admin.cost")) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-own"));
                return;
            }

            // A null cost marks a warp that has no price, so removal is refused with a message
            // naming the warp.
            if (warp.getWarpCost() == null) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.cost-no-cost")
                        .replace("%warp_display%", warp.getWarpDisplayName())
                        .replace("%warp%", warp.getWarpName()));
                return;
            }

            MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.warp-cost-removed"));
            warp.setWarpCost(null);
        } else this.sendUsage(context);
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> commands = new ArrayList<>();
        String[] args = context.getArgs();
        CommandSender sender = context.getSender();
        // An argument count of 2 means the keyword is being typed and 3 means the warp name; any
        // other position gets an empty list.
        switch (args.length) {
            case 2:
                commands.add(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"));
                commands.add(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"));
                break;
            case 3:
                // Suggestions come from getAccessibleWarps, using the same admin permission that
                // execute passes to isWarpOwner.
                commands.addAll(CommandConfig.getAccessibleWarps(context.getSender(), "pw.admin.cost")
                        .stream()
                        .map(Warp::getWarpName)
                        .collect(Collectors.toList()));
        }
        return commands;
    }
}
