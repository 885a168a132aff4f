/*
 * Teleports to a player warp by name, either as the pw subcommand or through a shortcut where the
 * warp name comes first. A player without pw.admin.teleport, or one who gives only a warp, is sent
 * through the warp's own teleportWarp flow. Admins and the console can instead name an online
 * target, who is moved directly through teleportLocation. Tab completion offers warp names
 * filtered by category permission, and switches to online player names at the target position for
 * admins. The static concurrent maps and list hold teleport state per player UUID and are public
 * for use outside this class.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.base.TabCompleter;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.PlayerWarp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class TeleportCommand extends SubCommand implements TabCompleter {

    private final PlayerWarpsImpl warpManager;
    /**
     * These are shared static collections keyed by player UUID. They are concurrent or
     * synchronized so that other classes can read and write them without an external lock.
     */
    public static final Map<UUID, PlayerWarp> pendingWarps = new ConcurrentHashMap<>();
    public static final Map<UUID, PlayerWarpTeleportEvent.Cause> teleportCauses = new ConcurrentHashMap<>();
    public static final Map<UUID, BukkitTask> warmupTasks = new ConcurrentHashMap<>();
    public static final Map<UUID, PlayerWarp> teleportQueue = new ConcurrentHashMap<>();
    public static final Map<UUID, PlayerWarp> movingPlayers = new ConcurrentHashMap<>();
    public static final Map<UUID, PlayerWarp> pendingTeleports = new ConcurrentHashMap<>();
    public static final Map<UUID, BukkitTask> cooldownTasks = new ConcurrentHashMap<>();
    public static final List<UUID> recentPlayers = Collections.synchronizedList(new ArrayList<>());

    public TeleportCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "teleport-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("teleport-command-aliases").toArray(new String[]{}));
        // An empty configured name disables the command even when the teleport-command flag is
        // true.
        this.setEnabled(CommandConfig.getConfig().getBoolean("teleport-command") && !this.getName().isEmpty());
        this.setCommandOptions(CommandConfig.getCommandOptions());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "teleport-command-syntax"));
    }

    @Override
    public void execute(CommandContext commandContext) {
        // tp <warp>
        // without the shortcut, the first argument is the subcommand name
        int shift = 0;
        // As a shortcut, the warp name is args[0]. Otherwise args[0] is the subcommand name, so
        // everything moves one place. For example, with "tp spawn Steve" the shift is 1, the warp
        // is args[1] and the target is args[2].
        if (!commandContext.isShortcut()) shift = 1;
        CommandSender sender = commandContext.getSender();
        String[] args = commandContext.getArgs();
        // No warp argument was given, so there is no warp to look up.
        if (args.length <= shift) {
            sendSyntax(commandContext);
            return;
        }
        Warp warp = this.warpManager.getPlayerWarp(args[shift]);
        if (warp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        boolean console = !(commandContext.getSender() instanceof Player);
        // A player sender teleports themself whenever they gave only the warp or lack the admin
        // node, and any extra target argument is then ignored. The console never takes this
        // branch.
        if ((args.length == shift + 1 || !sender.hasPermission("pw.admin.teleport")) && !console) {
            warp.getWarpLocation().teleportWarp((Player) sender, PlayerWarpTeleportEvent.Cause.TELEPORT_COMMAND);
            return;
        }
        // if console runs "tp warp", range out of bound exception
        Player player = console && args.length < shift + 2 ? null : Bukkit.getPlayer(args[shift + 1]);
        if (player == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLangConfig(sender), "lang.errors.no-player-joined"));
            return;
        }
        // The admin and console path calls teleportLocation with the target's WPlayer and a null
        // third argument, not teleportWarp with a cause.
        warp.getWarpLocation().teleportLocation(player, warpManager.getWarpPlayer(player.getUniqueId()), null);
    }

    @Override
    public List<String> tabComplete(CommandContext commandContext) {
        String[] args = commandContext.getArgs();
        CommandSender sender = commandContext.getSender();
        int shift = commandContext.isShortcut() ? 0 : 1;
        // Player names are suggested only to admins, and only at the target argument position;
        // every other position suggests accessible warp names.
        if (!sender.hasPermission("pw.admin.teleport") || args.length != shift + 2)
            return getAccessibleWarpNames(this.warpManager, sender);
        return Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).collect(Collectors.toList());
    }

    /**
     * Keeps warps from getPlayerWarps(false) that have no category, or that have at least one
     * category whose permission the sender holds. It is static and takes the manager as a
     * parameter, so other commands can reuse it.
     */
    public static List<String> getAccessibleWarpNames(PlayerWarpsImpl warpManager, CommandSender sender) {
        return warpManager.getPlayerWarps(false).stream()
                .filter(warp -> warp.getWarpCategory().isEmpty() || warp.getWarpCategory().stream().anyMatch(category -> category.hasPermission(sender)))
                .map(Warp::getWarpName).collect(Collectors.toList());
    }

}
