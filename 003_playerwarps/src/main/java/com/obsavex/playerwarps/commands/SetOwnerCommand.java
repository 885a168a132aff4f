/*
 * Transfers a warp to another player or to the server. The warp is handed over at once through
 * transferOwnership when confirmation is off, when the new owner is the server, or when the sender
 * holds pw.admin.setowner. Otherwise a player sender files a SetOwnerRequest, which the target
 * accepts or the sender cancels with action words, and an optional scheduled task drops it after a
 * configured time. Pending requests live in one static list shared by every instance and are
 * looked up by warp, and tabComplete follows the argument layout that execute expects.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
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
import org.bukkit.scheduler.BukkitTask;

public class SetOwnerCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    /**
     * The name, aliases, enabled flag and syntax come from the command config, while the
     * permission pw.setowner is fixed.
     */
    public SetOwnerCommand() {
        super(ConfigUtils.getMessage(CommandConfig.getConfig(), "setowner-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        setAliases(CommandConfig.getConfig().getStringList("setowner-command-aliases").toArray(new String[0]));
        setPermissions(new String[] {"pw.setowner"});
        setEnabled(CommandConfig.getConfig().getBoolean("setowner-command"));
        setParentCommand(CommandConfig.getMainCommand());
        setSyntax(ConfigUtils.getMessage(CommandConfig.getConfig(), "setowner-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();

        // With confirmation on and a player sender, args[1] is an action word, args[2] the warp
        // and args[3] the new owner. Otherwise args[1] is the warp and args[2] the new owner, with
        // no action word.
        boolean offset = isConfirmationEnabled() && sender instanceof Player;
        if (args.length < 3) { sendSyntax(context); return; }
        Warp warp = warpManager.getPlayerWarp(offset ? args[2] : args[1]);
        if (warp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        // Without confirmation the owner is changed directly, and setOwner performs its own
        // ownership check.
        if (!offset) {
            setOwner(sender, args[2], warp, false);
            return;
        }
        // Accept is handled before the ownership check because the accepting player is the target,
        // not the owner.
        if (args[1].equalsIgnoreCase(ConfigUtils.getMessage(CommandConfig.getConfig(), "accept-subcommand-name"))) {
            SetOwnerCommand.SetOwnerRequest req = SetOwnerCommand.SetOwnerRequest.findRequest(warp);
            WPlayer player = warpManager.getWarpPlayer(((Player) sender).getUniqueId());
            // The request must exist and name this player as its target, and the warp must still
            // be registered under its ID, so a warp removed in the meantime cannot be taken over.
            if (req == null || !req.playerUuid.equals(player.getUUID()) || warpManager.getWarpById(warp.getID()) == null) {
                MessageSender.sendMessage(player.getPlayer(), ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.not-setowner"));
                return;
            }
            // Cancelling the expiry task stops it from sending expiry messages after the offer has
            // been accepted.
            if (req.task != null) {
                req.task.cancel();
            }
            SetOwnerCommand.SetOwnerRequest.requests.remove(req);
            // The warp's current owner is passed as previous owner, so it receives the success
            // message.
            transferOwnership(player, warp, warp.getWarpPlayer());
            return;
        }
        if (!warp.isWarpOwner(sender, "pw.admin.setowner")) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.warp-dont-own"));
            return;
        } else if (args[1].equalsIgnoreCase(ConfigUtils.getMessage(CommandConfig.getConfig(), "cancel-subcommand-name"))) {
            SetOwnerCommand.SetOwnerRequest req = SetOwnerCommand.SetOwnerRequest.findRequest(warp);
            if (req == null) {
                MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.not-setowner"));
                return;
            }
            if (req.task != null) {
                req.task.cancel();
            }
            SetOwnerCommand.SetOwnerRequest.requests.remove(req);
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.cancelled-setowner"), new PlaceholderBuilder(Bukkit.getOfflinePlayer(req.playerUuid)));
            return;
        }
        // Only the set action needs the fourth argument, the new owner's name.
        if (args.length < 4) { sendSyntax(context); return; }
        if (args[1].equalsIgnoreCase(ConfigUtils.getMessage(CommandConfig.getConfig(), "set-subcommand-name"))) {
            setOwner(sender, args[3], warp, true);
        }
    }

    /**
     * Checks ownership, resolves the target and rejects unknown or offline players, a transfer to
     * the current owner and a target at its warp limit. It then either files a confirmation
     * request or transfers at once.
     */
    public void setOwner(CommandSender sender, String newOwner, Warp warp, boolean confirmation) {
        if (!warp.isWarpOwner(sender, "pw.admin.setowner")) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.warp-dont-own"));
            return;
        }
        // console or server, matched exactly and honoured only with pw.admin.set, stands for the
        // server, and the target is then null.
        boolean sendingConsole = isConsoleName(newOwner, sender);
        OfflinePlayer target = sendingConsole ? null : Bukkit.getOfflinePlayer(newOwner);
        // A confirmation target must be online to receive and accept the request, while a direct
        // transfer only needs the player to have joined once or to be online.
        if (target != null && (confirmation ? !target.isOnline() : !target.hasPlayedBefore() && !target.isOnline())) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.no-player-joined"));
            return;
        }
        // Refuses when the warp already has no player owner and the server is the target, or when
        // the target's UUID matches the current owner's.
        if ((warp.getWarpPlayer() == null && sendingConsole) || (warp.getWarpPlayer() != null && !sendingConsole && warp.getUUID().equals(target.getUniqueId()))) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.already-owner"));
            return;
        }
        WPlayer wTarget = warpManager.getWarpPlayer(sendingConsole ? null : target.getUniqueId());
        // The target's used warps must be below its maximum, e.g. a player using 3 of 3 is
        // refused.
        if (wTarget != null && wTarget.getUsedWarps() >= wTarget.getMaximumWarps()) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.limit-setowner").replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
            return;
        }
        // A request is filed only for a player target when confirmation is on and the sender lacks
        // pw.admin.setowner; admins and server targets go straight to the transfer.
        if (confirmation && !sendingConsole && !sender.hasPermission("pw.admin.setowner")) {
            // Only one pending request per warp is allowed.
            SetOwnerRequest req = SetOwnerRequest.findRequest(warp);
            if (req != null) {
                MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.already-setowner").replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
                return;
            }
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.sent-setowner"), new PlaceholderBuilder(target).add("%warp_display%", warp.getWarpDisplayName()).add("%warp%", warp.getWarpName()));
            MessageSender.sendMessage(target.getPlayer(), ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.received-setowner"), new PlaceholderBuilder(sender).add("%warp_display%", warp.getWarpDisplayName()).add("%warp%", warp.getWarpName()));
            req = new SetOwnerRequest(target.getUniqueId(), warp);
            SetOwnerRequest.requests.add(req);
            int expire = ConfigUtils.getSettings().getInt("settings.setowner.confirmation-expire-time");
            if (expire == -1) { // If this is -1, don't remove the request at all.
                return;
            }
            SetOwnerCommand.SetOwnerRequest finalReq = req;
            // The delay is in ticks, 20 per second, so an expiry of 30 gives 600 ticks. When it
            // runs, the request is dropped and both sides are told.
            req.task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                SetOwnerRequest.requests.remove(finalReq);
                MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.sent-expired-setowner"), new PlaceholderBuilder(target).add("%warp_display%", warp.getWarpDisplayName()).add("%warp%", warp.getWarpName()));
                MessageSender.sendMessage(target.getPlayer(), ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.received-expired-setowner"), new PlaceholderBuilder(sender).add("%warp_display%", warp.getWarpDisplayName()).add("%warp%", warp.getWarpName()));
            }, expire * 20L);
            return;
        }
        // For a direct transfer, the sender is passed as previous owner to receive the success
        // message, or null when the sender is not a player.
        transferOwnership(sendingConsole ? null : wTarget, warp, sender instanceof Player ? warpManager.getWarpPlayer(((Player) sender).getUniqueId()) : null);
    }

    /**
     * Sends the success message to the previous owner and the new-owner message to the new owner,
     * using the console wherever a side is null, then stores the new owner. Both messages are
     * built before the optional rename below, so they show the warp's old name.
     */
    public void transferOwnership(WPlayer newOwner, Warp warp, WPlayer previousOwner) {
        String previousMsg = ConfigUtils.getMessage(ConfigUtils.getLang(previousOwner == null ? null : previousOwner.getUUID()), "lang.successfully-setowner").replace("%owner%", newOwner == null ? warpManager.getConsoleName() : newOwner.getName());
        String newMsg = ConfigUtils.getMessage(ConfigUtils.getLang(previousOwner == null ? null : previousOwner.getUUID()), "lang.new-owner").replace("%player%", previousOwner == null ? warpManager.getConsoleName() : previousOwner.getName()).replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName());
        if (previousOwner != null) {
            previousOwner.manageMessage(previousMsg, true);
        } else {
            MessageSender.sendMessage(Bukkit.getConsoleSender(), previousMsg);
        }
        if (newOwner != null) {
            newOwner.manageMessage(newMsg, true);
        } else {
            MessageSender.sendMessage(Bukkit.getConsoleSender(), newMsg);
        }
        warp.setWarpPlayer(newOwner);
        if (ConfigUtils.getSettings().getBoolean("settings.pwarp-only-use-names")) { // also change the warp name to the newOwner's name
            warp.setWarpName(newOwner == null ? warpManager.getConsoleName() : newOwner.getName());
        }
    }

    /**
     * A pending ownership offer that holds the target's UUID, the warp and the expiry task; the
     * task stays null when requests never expire.
     */
    public static class SetOwnerRequest {

        /**
         * Shared by all instances; entries are removed on accept, cancel or expiry.
         */
        private static final List<SetOwnerCommand.SetOwnerRequest> requests = new ArrayList<>();
        private final UUID playerUuid;
        private final Warp warp;
        private BukkitTask task;

        public SetOwnerRequest(UUID playerUuid, Warp warp) {
            this.playerUuid = playerUuid;
            this.warp = warp;
        }

        /**
         * Matches by warp equality and returns the first pending request, or null.
         */
        public static SetOwnerRequest findRequest(Warp warp) {
            return requests.stream().filter(s -> s.warp.equals(warp)).findFirst().orElse(null);
        }
    }

    private boolean isConsoleName(String newOwner, CommandSender sender) {
        return (newOwner.equals("console") || newOwner.equals("server")) && sender.hasPermission("pw.admin.set");
    }

    /**
     * Suggests by argument position using the same layout as execute: action words, then the warps
     * the sender may manage, then online players other than the sender.
     */
    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> tab = new ArrayList<>();
        String[] args = context.getArgs();
        CommandSender sender = context.getSender();

        boolean offset = isConfirmationEnabled() && sender instanceof Player;
        if (args.length == 2 && offset) {
            tab.add(ConfigUtils.getMessage(CommandConfig.getConfig(), "set-subcommand-name"));
            tab.add(ConfigUtils.getMessage(CommandConfig.getConfig(), "cancel-subcommand-name"));
            tab.add(ConfigUtils.getMessage(CommandConfig.getConfig(), "accept-subcommand-name"));
        }
        if (args.length == (offset ? 3 : 2)) {
            // Warp names are returned on their own instead of being added to the list.
            return CommandConfig.getWarpsWithPermission(context.getSender(), "pw.admin.setowner").stream().map(Warp::getWarpName).collect(Collectors.toList());
        }
        if (args.length == (offset ? 4 : 3)) {
            tab.addAll(Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).filter(s -> !s.equals(sender.getName())).collect(Collectors.toList()));
        }
        return tab;
    }

    private boolean isConfirmationEnabled() {
        return ConfigUtils.getSettings().getBoolean("settings.setowner.confirmation");
    }
}
