/*
 * Sets or clears the password on a warp, which its owner or a sender passing the pw.admin.password
 * check may do. The set and remove keywords are read from the command config on each call. Setting
 * strips color from the typed text and checks its length against the teleport password limits in
 * settings. It then resolves the warp and checks ownership before storing the password. Removal
 * clears a password only if one exists. Tab completion offers a keyword first and then a warp
 * name.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class PasswordCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public PasswordCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "password-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("password-command-aliases").toArray(new String[0]));
        this.setPermissions("pw.password");
        this.setEnabled(CommandConfig.getConfig().getBoolean("password-command"));
        this.setNoPermissionMessage(CommandConfig.getPrefix());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "password-command-syntax"));
    }

    @Override
    public void execute(final CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // args[1] holds the keyword and args[2] the warp name, so both branches need at least
        // three arguments.
        if (args.length < 3) {
            this.sendUsage(context);
            return;
        }

        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"))) {
            if (args.length < 4) {
                this.sendUsage(context);
                return;
            }
            // The rest of the line after three arguments and three spaces is the password, so it
            // may contain spaces. Color codes are converted and then stripped, so '&aabc' is
            // stored and measured as 'abc'.
            String password = ChatColor.stripColor(ColorUtils.colorize(String.join(" ", args).substring(args[0].length() + args[1].length() + args[2].length() + 3)));
            // The length limits are checked before the warp lookup, so a bad length is reported
            // even when the warp name does not exist.
            int max = ConfigUtils.getSettings().getInt("settings.teleport.password.max-warp-pass-chars");
            // With a max of 16, a 17-character password is refused, and the limit appears in the
            // message through formatNumber.
            if (password.length() > max) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.pass-too-long-set")
                        .replace("%max%", MessageSender.formatNumber(max)));
                return;
            }

            int min = ConfigUtils.getSettings().getInt("settings.teleport.password.min-warp-pass-chars");
            // The lower bound works the same way: with a min of 4, 'abc' is too short.
            if (password.length() < min) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.pass-too-short-set")
                        .replace("%min%", MessageSender.formatNumber(min)));
                return;
            }

            Warp warp = this.warpManager.getPlayerWarp(args[2]);
            if (warp == null) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-exist"));
                return;
            }

            if (!warp.isWarpOwner(sender, "pw.admin.password")) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-own"));
                return;
            }

            MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.pass-set-success")
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            warp.setWarpPassword(password);
        } else if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"))) {
            // Removal reads only the warp name, so any arguments after it are ignored.
            Warp warp = this.warpManager.getPlayerWarp(args[2]);
            if (warp == null) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-exist"));
                return;
            }

            if (!warp.isWarpOwner(sender, "pw.admin.password")) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-own"));
                return;
            }

            // A null password means the warp has none set, so there is nothing to remove and a
            // message naming the warp is sent.
            if (warp.getWarpPassword() == null) {
                MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.pass-no-pass")
                        .replace("%warp_display%", warp.getWarpDisplayName())
                        .replace("%warp%", warp.getWarpName()));
                return;
            }

            MessageSender.send(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.pass-remove-success")
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            warp.setWarpPassword(null);
        } else this.sendUsage(context);
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> commands = new ArrayList<>();
        String[] args = context.getArgs();
        CommandSender sender = context.getSender();
        // Position 2 offers the two keywords from the config, and position 3 lists the warps
        // accessible under pw.admin.password.
        switch (args.length) {
            case 2:
                commands.add(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"));
                commands.add(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"));
                break;
            case 3:
                commands.addAll(CommandConfig.getAccessibleWarps(context.getSender(), "pw.admin.password")
                        .stream()
                        .map(Warp::getWarpName)
                        .collect(Collectors.toList()));
        }
        return commands;
    }
}
