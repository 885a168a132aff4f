/*
 * Sets or removes the description of a player warp. For set, everything after the warp name is
 * joined back into one string and colorized. It is then reduced according to the sender's color
 * and placeholder permissions, and checked against blacklist patterns and the configured minimum
 * and maximum lengths. Only after the text passes are the warp's existence and the sender's
 * ownership checked and the description stored. Remove clears an existing description and refuses
 * when there is none.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.integration.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class DescCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager = PlayerWarpsImpl.getInstance();
    /**
     * Blacklist regexes are read from the main config and compiled case-insensitively once, when
     * the class first loads. Every instance shares them.
     */
    private static final List<Pattern> blacklistPatterns = ConfigUtils.getConfig().getStringList("settings.desc.blacklisted-desc")
            .stream().map(regex -> Pattern.compile(regex, Pattern.CASE_INSENSITIVE)).collect(Collectors.toList());

    /**
     * Name, aliases and syntax come from the command config; whether the command is enabled
     * follows only the desc-command flag.
     */
    public DescCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "desc-command-name"));
        super.setAliases(CommandConfig.getConfig().getStringList("desc-command-aliases").toArray(new String[0]));
        super.setPermissions(new String[] {"pw.desc"});
        super.setEnabled(CommandConfig.getConfig().getBoolean("desc-command"));
        super.setCommandManager(CommandConfig.getCommandManager());
        super.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "desc-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // Both branches need at least the subcommand word and the warp name.
        if (args.length < 3) {
            sendSyntax(context);
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"))) {
            // Set also needs at least one word of description text.
            if (args.length < 4) {
                sendSyntax(context);
                return;
            }
            // The offset skips the first three arguments plus their three separating spaces. For
            // "desc set home Hello world" it is 4 + 3 + 4 + 3 = 14, leaving "Hello world". A
            // literal backslash-n typed by the sender becomes a real line break.
            String desc = ColorUtils.colorize(String.join(" ", args)
                    .substring(args[0].length() + args[1].length() + args[2].length() + 3))
                    .replace("\\n", "\n");
            // Color is applied first and removed again for senders without pw.desc.color, so the
            // blacklist and length checks see the final text.
            if (!sender.hasPermission("pw.desc.color")) {
                desc = ChatColor.stripColor(desc);
            }
            if (!sender.hasPermission("pw.desc.papi")) {
                desc = new PlaceholderBuilder().stripPlaceholders(desc);
            }
            final String finalDesc = desc;
            // A pattern rejects the text if its source equals the whole description, ignoring
            // case, or if it matches anywhere within it.
            if (blacklistPatterns.stream()
                    .anyMatch(pattern -> pattern.pattern().equalsIgnoreCase(finalDesc)
                            || pattern.matcher(finalDesc).find())) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.invalid-desc-set")
                        .replace("%desc%", desc));
                return;
            }
            int size = ConfigUtils.getConfig().getInt("settings.desc.max-warp-desc-chars");
            // Length is measured with color codes stripped, so formatting never counts toward the
            // maximum or the minimum.
            if (ChatColor.stripColor(desc).length() > size) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.desc-too-long-set")
                        .replace("%max%", MessageSender.formatNumber(size)));
                return;
            }
            int minSize = ConfigUtils.getConfig().getInt("settings.desc.min-warp-desc-chars");
            if (ChatColor.stripColor(desc).length() < minSize) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.desc-too-short-set")
                        .replace("%min%", MessageSender.formatNumber(minSize)));
                return;
            }
            // Warp lookup and ownership come after text validation, so an invalid description is
            // reported even for a warp that does not exist.
            Warp playerWarp = warpManager.getPlayerWarp(args[2]);
            if (playerWarp == null) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-exist"));
                return;
            }
            if (!playerWarp.isWarpOwner(sender, "pw.admin.desc")) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-own"));
                return;
            }
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                    .getLanguageConfig(sender), "lang.desc-set-success")
                    .replace("%desc%", desc)
                    .replace("%warp_display%", playerWarp.getWarpDisplayName())
                    .replace("%warp%", playerWarp.getWarpName()));
            playerWarp.setWarpDescription(desc);
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"))) {
            Warp playerWarp = warpManager.getPlayerWarp(args[2]);
            if (playerWarp == null) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-exist"));
                return;
            }
            if (!playerWarp.isWarpOwner(sender, "pw.admin.desc")) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-own"));
                return;
            }
            // A null from getWarpDescription(false) is treated as the warp having no description.
            if (playerWarp.getWarpDescription(false) == null) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                        .getLanguageConfig(sender), "lang.errors.desc-no-desc")
                        .replace("%warp_display%", playerWarp.getWarpDisplayName())
                        .replace("%warp%", playerWarp.getWarpName()));
                return;
            }
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.desc-remove-success")
                    .replace("%warp_display%", playerWarp.getWarpDisplayName())
                    .replace("%warp%", playerWarp.getWarpName()));
            // Storing null is how the description is cleared.
            playerWarp.setWarpDescription(null);
            return;
        }
        sendSyntax(context);
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> warps = new ArrayList<>();
        String[] args = context.getArgs();
        CommandSender sender = context.getSender();
        switch (args.length) {
            case 2:
                warps.add(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"));
                warps.add(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"));
                break;
            case 3:
                // When the subcommand is set, every warp from getOwnedWarps is suggested. For any
                // other word, only warps that already have a description are suggested.
                warps.addAll(CommandConfig.getOwnedWarps(sender, "pw.admin.desc").stream().filter(warp -> args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(),
                        "set-subcommand-name")) || warp.getWarpDescription(false) != null).map(Warp::getWarpName).collect(Collectors.toList()));
                break;
        }
        return warps;
    }
}
