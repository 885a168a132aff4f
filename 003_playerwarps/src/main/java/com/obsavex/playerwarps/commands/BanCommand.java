/*
 * A player-only subcommand that manages the ban list of one warp, with the layout pw ban
 * <list/set/remove> <warp> <player>. Before any action, the warp named in args[2] must exist and
 * the sender must pass the warp's owner check, which is given the pw.admin.ban node. The list
 * action only reads the banned UUIDs and turns them into names. The set and remove actions first
 * resolve a target player, then edit the list returned by getBanned and write it back with
 * setBanned. The action words are config values, so they are compared at run time, and tab
 * completion offers the same words.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanCommand extends SubCommand {

    /**
     * This is the shared PlayerWarpsImpl instance, used both to find warps by name and to turn
     * UUIDs into WPlayer names.
     */
    private final PlayerWarpsImpl warpManager;

    public BanCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "ban-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("ban-command-aliases").toArray(new String[]{}));
        this.setPermissions(new String[]{"pw.ban"});
        this.setType(CommandType.PLAYER_ONLY);
        this.setEnabled(CommandConfig.getConfig().getBoolean("ban-command"));
        this.setCommandOptions(CommandConfig.getCommandOptions());
        // The syntax string set here is what sendSyntax shows for every bad or incomplete argument
        // list below.
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "ban-command-syntax"));
    }


    @Override
    public void execute(CommandContext commandContext) {
//        pw ban <list/set/remove> <warp> <player>
        Player player = (Player) commandContext.getSender();
        String[] args = commandContext.getArgs();
        // args[0] is the subcommand name. At least the action and the warp, args[1] and args[2],
        // are needed before any lookup can run.
        if (args.length < 3) {
            sendSyntax(commandContext);
            return;
        }

        Warp warp = this.warpManager.getPlayerWarp(args[2]);
        if (warp == null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.warp-dont-exist"));
            return;
        }
        // Ownership is checked before the action is known, so even the read-only list action is
        // limited to the owner check.
        if (!warp.isWarpOwner(player, "pw.admin.ban")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.warp-dont-own"));
            return;
        }
        // The list action needs no player argument, so it runs and returns before the
        // four-argument check that set and remove need. For example, two banned UUIDs whose names
        // are Alex and Steve become "Alex, Steve".
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "list-subcommand-name"))) {
            final String playerList = warp.getBanned().stream().map(uuid -> {
                WPlayer wPlayer = warpManager.getWarpPlayer(uuid);
                return wPlayer.getName();
            }).collect(Collectors.joining(", "));
            // An empty ban list joins to an empty string, and that is replaced by the
            // lang.placeholder-none text.
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.banned-list").replace("%list%", playerList.isEmpty() ? ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.placeholder-none") : playerList));
            return;
        }
        // set and remove both need the target in args[3]. Any other action with only three
        // arguments also lands here and gets the syntax message.
        if (args.length < 4) {
            sendSyntax(commandContext);
            return;
        }
        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[3]);
        // The target is resolved by name. One that neither played before nor is online is refused
        // before the list is touched.
        if (!targetPlayer.hasPlayedBefore() && !targetPlayer.isOnline()) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.no-player-joined"));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"))) {
            // The target is refused when the warp has a WPlayer and the target's UUID equals the
            // warp's UUID.
            if (warp.getWarpPlayer() != null && targetPlayer.getUniqueId().equals(warp.getUUID())) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.owner-ban"));
                return;
            }
            List<UUID> bannedPlayers = warp.getBanned();
            // Adding a UUID that is already on the list is refused, so the list never holds
            // duplicates from this command.
            if (bannedPlayers.contains(targetPlayer.getUniqueId())) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.already-banned"));
                return;
            }
            bannedPlayers.add(targetPlayer.getUniqueId());
            // The edited list is handed back through setBanned, so the warp records the change.
            warp.setBanned(bannedPlayers);
            MessageSender.sendPlaceholderMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.successfully-banned"), new PlaceholderBuilder(targetPlayer)
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
        } else if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"))) {
            List<UUID> bannedPlayers = warp.getBanned();
            // Removing a UUID that is not on the list is refused with its own message instead of
            // succeeding silently.
            if (!bannedPlayers.contains(targetPlayer.getUniqueId())) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.not-banned"));
                return;
            }
            // Because the argument is a UUID, this calls List.remove(Object), which removes by
            // value and not by index.
            bannedPlayers.remove(targetPlayer.getUniqueId());
            warp.setBanned(bannedPlayers);
            MessageSender.sendPlaceholderMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.successfully-unbanned"), new PlaceholderBuilder(targetPlayer)
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
        } else {
            // An action word that matches none of the configured names falls back to the syntax
            // message.
            sendSyntax(commandContext);
        }

    }

    @Override
    public List<String> tabComplete(CommandContext commandContext) {
        List<String> strings = new ArrayList<>();
        String[] args = commandContext.getArgs();
        CommandSender sender = commandContext.getSender();
        // args.length is the position being typed. Position 2 is the action, 3 is the warp and 4
        // is the player.
        switch (args.length) {
            case 2:
                strings.add(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"));
                strings.add(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"));
                strings.add(ConfigUtils.getString(CommandConfig.getConfig(), "list-subcommand-name"));
                break;
            case 3:
                // warps
                strings.addAll(CommandConfig.getEditableWarps(sender, "pw.admin.ban").stream().map(Warp::getWarpName).collect(Collectors.toList()));
                break;
            case 4:
                // Online players are offered, even though execute also accepts offline players who
                // have joined before.
                strings.addAll(Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).collect(Collectors.toList()));
                break;
        }
        return strings;
    }

}
