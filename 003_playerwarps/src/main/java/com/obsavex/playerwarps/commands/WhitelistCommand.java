/*
 * Manages a warp's whitelist. args[1] picks the action by case-insensitive comparison with
 * configured subcommand names, args[2] names the warp, and args[3] names the player for set and
 * remove. The warp's existence and the sender's ownership are checked before the action is
 * identified. list, enable and disable need only three arguments. set and remove also require a
 * player who has joined before or is online. An action that matches no configured name ends in the
 * usage message. tabComplete suggests actions, manageable warps or online players depending on the
 * position.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class WhitelistCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public WhitelistCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "whitelist-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("whitelist-command-aliases").toArray(new String[0]));
        this.setPermissions(new String[]{"pw.whitelist"});
        this.setEnabled(CommandConfig.getConfig().getBoolean("whitelist-command"));
        this.setOptions(CommandConfig.getCommandOptions());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "whitelist-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        if (args.length < 3) {
            this.sendUsage(context);
            return;
        }
        // Because the warp lookup comes first, an unknown action with a valid warp name still
        // passes the ownership check and only then gets the usage message.
        Warp warp = this.warpManager.getPlayerWarp(args[2]);
        if (warp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        if (!warp.isWarpOwner(sender, "pw.admin.whitelist")) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.warp-dont-own"));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "list-subcommand-name"))) {
            // Each whitelisted UUID is turned into a name through warpManager.getWarpPlayer; an
            // empty whitelist shows the placeholder-none text instead of a blank.
            String list = warp.getWhitelisted().stream().map(uuid -> this.warpManager.getWarpPlayer(uuid).getName())
                    .collect(Collectors.joining(", "));
            MessageSender.sendMessage(sender, ConfigUtils
                    .getString(ConfigUtils.getLang(sender), "lang.whitelisted-list")
                    .replace("%list%", list.isEmpty() ? ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.placeholder-none") : list));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "enable-subcommand-name"))) {
            warp.setWhitelistEnabled(true);
            MessageSender.sendMessage(sender, ConfigUtils
                    .getString(ConfigUtils.getLang(sender), "lang.successfully-enabled-whitelist")
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "disable-subcommand-name"))) {
            warp.setWhitelistEnabled(false);
            MessageSender.sendMessage(sender, ConfigUtils
                    .getString(ConfigUtils.getLang(sender), "lang.successfully-disabled-whitelist")
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            return;
        }
        // From here on only set and remove remain, and both need a player name; an unrecognised
        // action given with only three arguments also ends here with usage.
        if (args.length < 4) {
            this.sendUsage(context);
            return;
        }
        // The player is looked up by name; names that have never joined and are not online are
        // rejected before either action runs.
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[3]);
        if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.no-player-joined"));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"))) {
            List<UUID> whitelisted = warp.getWhitelisted();
            // The warp's own UUID counts as already whitelisted, so the owner cannot be added to
            // the list.
            if (whitelisted.contains(offlinePlayer.getUniqueId()) || offlinePlayer.getUniqueId().equals(warp.getUUID())) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.already-whitelisted"));
                return;
            }
            // The list from getWhitelisted is changed and then passed back through setWhitelisted,
            // so the warp's setter runs for every change.
            whitelisted.add(offlinePlayer.getUniqueId());
            warp.setWhitelisted(whitelisted);
            MessageSender.sendPlaceholderMessage(sender, ConfigUtils
                    .getString(ConfigUtils.getLang(sender), "lang.successfully-whitelisted"), new PlaceholderBuilder(offlinePlayer)
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"))) {
            List<UUID> whitelisted = warp.getWhitelisted();
            // Removing a UUID that is not in the list changes nothing, yet the success message is
            // still sent.
            whitelisted.remove(offlinePlayer.getUniqueId());
            warp.setWhitelisted(whitelisted);
            MessageSender.sendPlaceholderMessage(sender, ConfigUtils
                    .getString(ConfigUtils.getLang(sender), "lang.successfully-unwhitelisted"), new PlaceholderBuilder(offlinePlayer)
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            return;
        }
        this.sendUsage(context);
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> defaultTab = new ArrayList<>();
        String[] args = context.getArgs();
        CommandSender sender = context.getSender();
        // The suggestions depend on the argument count: 2 gives the five action names, 3 gives
        // warps the sender can manage under pw.admin.whitelist, and 4 gives player names.
        switch (args.length) {
            case 2:
                defaultTab.add(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"));
                defaultTab.add(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"));
                defaultTab.add(ConfigUtils.getString(CommandConfig.getConfig(), "list-subcommand-name"));
                defaultTab.add(ConfigUtils.getString(CommandConfig.getConfig(), "enable-subcommand-name"));
                defaultTab.add(ConfigUtils.getString(CommandConfig.getConfig(), "disable-subcommand-name"));
                break;
            case 3:
                defaultTab.addAll(CommandConfig.getManageableWarps(context.getSender(), "pw.admin.whitelist").stream()
                        .map(Warp::getWarpName).collect(Collectors.toList()));
                break;
            case 4:
                // Only online players are suggested, although set and remove also accept offline
                // players who have joined before.
                defaultTab.addAll(Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName)
                        .collect(Collectors.toList()));
                break;
            default:
                break;
        }
        return defaultTab;
    }
}
