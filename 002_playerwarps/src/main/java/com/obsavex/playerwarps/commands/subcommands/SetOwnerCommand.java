/*
 * Transfers ownership of a warp, either at once or through a set/accept/cancel handshake when
 * settings.setowner.confirmation is on and a player runs the command. Without confirmation the
 * arguments are <warp> <player>; with it they are <set|cancel|accept> <warp> [player].
 * requestSetOwner checks the target, then either stores a PendingSetOwner in a static list,
 * optionally with a scheduled expiry, or calls applySetOwner directly. Accept removes the pending
 * entry and applies it, and cancel only removes it. applySetOwner messages both sides and makes
 * its first argument the warp's owner.
 */
package com.obsavex.playerwarps.commands.subcommands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandManager;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.sub.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageFormatter;
import com.obsavex.playerwarps.utils.MessageUtils;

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

    private final WarpManager warpManager;

    public SetOwnerCommand() {
        super(ConfigUtils.getString(CommandManager.getCommandsConfig(), "setowner-command-name"));
        this.warpManager = WarpManager.getInstance();
        setAliases(CommandManager.getCommandsConfig().getStringList("setowner-command-aliases").toArray(new String[0]));
        setPermissions(new String[]{"pw.setowner"});
        setEnabled(CommandManager.getCommandsConfig().getBoolean("setowner-command"));
        setParent(CommandManager.getMainCommand());
        // The syntax string is what sendSyntax shows when arguments are missing.
        setSyntax(ConfigUtils.getString(CommandManager.getCommandsConfig(), "setowner-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // Confirmation applies only to players; the console always uses the direct <warp> <player>
        // form, even when the setting is on.
        boolean confirm = this.isConfirmationEnabled() && sender instanceof Player;
        // Both forms need a warp and at least one more argument; the set form also needs a player,
        // which is checked further down.
        if (args.length < 3) {
            this.sendSyntax(context);
            return;
        }
        // In confirmation mode args[1] is the action word, so the warp name moves from args[1] to
        // args[2].
        Warp warp = this.warpManager.getPlayerWarp(confirm ? args[2] : args[1]);
        if (warp == null) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.warp-dont-exist"));
            return;
        }
        if (!confirm) {
            requestSetOwner(sender, args[2], warp, false);
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandManager.getCommandsConfig(), "accept-subcommand-name"))) {
            PendingSetOwner pending = PendingSetOwner.findPending(warp);
            WPlayer wPlayer = this.warpManager.getWarpPlayer(((Player) sender).getUniqueId());
            // Accept succeeds only when a request exists for this warp, that request names the
            // accepting player, and the warp still exists by its ID.
            if (pending == null || !pending.playerId.equals(wPlayer.getUUID()) || this.warpManager.getWarpById(warp.getID()) == null) {
                MessageUtils.sendMessage((CommandSender) wPlayer.getPlayer(), ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.not-setowner"));
                return;
            }
            // Cancelling the scheduled task stops the expiry messages from firing for a request
            // that has already been handled.
            if (pending.expireTask != null)
                pending.expireTask.cancel();
            PendingSetOwner.pendingList.remove(pending);
            // The accepting player becomes the owner. The current owner gets
            // lang.successfully-setowner naming the accepting player, and the accepting player
            // gets lang.new-owner naming the current owner.
            this.applySetOwner(wPlayer, warp, warp.getWarpPlayer());
            return;
        }
        // Cancel and set both require owning the warp or having pw.admin.setowner.
        if (!warp.isWarpOwner(sender, "pw.admin.setowner")) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.warp-dont-own"));
            return;
        }
        // Cancel drops whatever request exists for this warp and tells the sender which player it
        // was meant for.
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandManager.getCommandsConfig(), "cancel-subcommand-name"))) {
            PendingSetOwner pending = PendingSetOwner.findPending(warp);
            if (pending == null) {
                MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.not-setowner"));
                return;
            }
            if (pending.expireTask != null)
                pending.expireTask.cancel();
            PendingSetOwner.pendingList.remove(pending);
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.cancelled-setowner"), 
                    new MessageFormatter(Bukkit.getOfflinePlayer(pending.playerId)));
            return;
        }
        if (args.length < 4) {
            this.sendSyntax(context);
            return;
        }

        // An action word that matches none of the configured names does nothing.
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandManager.getCommandsConfig(), "set-subcommand-name")))
            this.requestSetOwner(sender, args[3], warp, true);
    }

    /**
     * Checks a transfer of warp to playerName on behalf of sender. With confirm true, a player
     * without admin rights sending to another player creates a pending request; admins, console
     * targets and the direct form transfer at once.
     */
    public void requestSetOwner(CommandSender sender, String playerName, Warp warp, boolean confirm) {
        if (!warp.isWarpOwner(sender, "pw.admin.setowner")) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.warp-dont-own"));
            return;
        }
        // "console" or "server" means the server itself only for senders with pw.admin.set; for
        // anyone else the string is looked up as a player name.
        boolean isConsole = this.isConsoleTarget(playerName, sender);
        OfflinePlayer offlinePlayer = isConsole ? null : Bukkit.getOfflinePlayer(playerName);
        // A pending request has to reach the target, so with confirm the target must be online; a
        // direct transfer accepts anyone who has joined before.
        if (offlinePlayer != null && (confirm ? !offlinePlayer.isOnline() : (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()))) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.no-player-joined"));
            return;
        }
        // Rejects a transfer that changes nothing: the server already owns the warp and is the
        // target, or the named player already owns it.
        if ((warp.getWarpPlayer() == null && isConsole) || (warp.getWarpPlayer() != null && !isConsole && warp.getUUID().equals(offlinePlayer.getUniqueId()))) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.already-owner"));
            return;
        }
        WPlayer target = this.warpManager.getWarpPlayer(isConsole ? null : offlinePlayer.getUniqueId());
        // The target's warp limit is checked before any request is made; a null target skips this
        // check.
        if (target != null && target.getUsedWarps() >= target.getMaximumWarps()) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.limit-setowner").replace("%warp%", warp.getWarpName()));
            return;
        }
        if (confirm && !isConsole && !sender.hasPermission("pw.admin.setowner")) {

            // Only one pending request may exist per warp; findPending matches requests by warp.
            if (PendingSetOwner.findPending(warp) != null) {
                MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.already-setowner").replace("%warp%", warp.getWarpName()));
                return;
            }
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.sent-setowner"), new MessageFormatter(offlinePlayer).addPlaceholder("%warp%", warp.getWarpName()));
            // The target is online here, because the confirmation branch required it at the
            // earlier check.
            MessageUtils.sendMessage(offlinePlayer.getPlayer(), ConfigUtils.getString(ConfigUtils.getLang(), "lang.received-setowner"), 
                    new MessageFormatter(sender).addPlaceholder("%warp%", warp.getWarpName()));
            PendingSetOwner pending = new PendingSetOwner(offlinePlayer.getUniqueId(), warp);
            PendingSetOwner.pendingList.add(pending);
            int expire = ConfigUtils.getConfig().getInt("settings.setowner.confirmation-expire-time");
            // A value of -1 means requests never expire and wait until they are accepted or
            // cancelled.
            if (expire == -1) return;
            // expire time is in seconds, the scheduler counts ticks
            pending.expireTask = Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
                // When the delay ends, for example 600 ticks for a 30-second setting, the request
                // is removed and both players are told it expired.
                PendingSetOwner.pendingList.remove(pending);
                MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.sent-expired-setowner"), new MessageFormatter(offlinePlayer).addPlaceholder("%warp%", warp.getWarpName()));
                MessageUtils.sendMessage(offlinePlayer.getPlayer(), ConfigUtils.getString(ConfigUtils.getLang(), "lang.received-expired-setowner"),
                        new MessageFormatter(sender).addPlaceholder("%warp%", warp.getWarpName()));
            }, expire * 20L);
            return;
        }
        // Direct transfer: the target, or null for the server, becomes the owner; the sender's
        // player record, or null from the console, is the other side that gets a message.
        this.applySetOwner(isConsole ? null : target, warp, sender instanceof Player ? 
                this.warpManager.getWarpPlayer(((Player) sender).getUniqueId()) : null);
    }

    /**
     * Makes oldPlayer the warp's owner, with null meaning the server. newPlayer, or the console
     * when null, gets lang.successfully-setowner with %owner% set to oldPlayer's name. oldPlayer,
     * or the console, gets lang.new-owner naming newPlayer and the warp. The server name is used
     * for whichever side is null.
     */
    public void applySetOwner(WPlayer oldPlayer, Warp warp, WPlayer newPlayer) {
        String oldOwnerName = ConfigUtils.getString(ConfigUtils.getLang(), "lang.successfully-setowner").replace("%owner%", oldPlayer == null ? this.warpManager.getServerName() : oldPlayer.getName());
        String newOwnerName = ConfigUtils.getString(ConfigUtils.getLang(), "lang.new-owner").replace("%player%", newPlayer == null ? this.warpManager.getServerName() : newPlayer.getName()).replace("%warp%", warp.getWarpName());
        if (newPlayer != null) {
            newPlayer.manageMessage(oldOwnerName, true);
        } else {
            MessageUtils.sendMessage(Bukkit.getConsoleSender(), oldOwnerName);
        }
        if (oldPlayer != null) {
            oldPlayer.manageMessage(newOwnerName, true);
        } else {
            MessageUtils.sendMessage(Bukkit.getConsoleSender(), newOwnerName);
        }
        warp.setWarpPlayer(oldPlayer);
    }

    /**
     * Suggests arguments by position, shifted one slot right when confirmation mode adds the
     * action word in front.
     */
    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> tabCompletions = new ArrayList<>();
        String[] args = context.getArgs();
        CommandSender sender = context.getSender();
        boolean confirm = this.isConfirmationEnabled() && sender instanceof Player;
        if (args.length == 2 && confirm) {
            tabCompletions.add(ConfigUtils.getString(CommandManager.getCommandsConfig(), "set-subcommand-name"));
            tabCompletions.add(ConfigUtils.getString(CommandManager.getCommandsConfig(), "cancel-subcommand-name"));
            tabCompletions.add(ConfigUtils.getString(CommandManager.getCommandsConfig(), "accept-subcommand-name"));
        }
        if (args.length == (confirm ? 3 : 2)) {
            // Admins see every warp; any other sender is cast to Player and sees only their own
            // warps.
            if (sender.hasPermission("pw.admin.setowner")) {
                tabCompletions.addAll(this.warpManager.getPlayerWarps(true).stream().map(Warp::getWarpName).collect(Collectors.toList()));
            } else {
                Player player = (Player) sender;
                tabCompletions.addAll(this.warpManager.getWarpPlayer(player.getUniqueId()).getWarps(true).stream().map(Warp::getWarpName).collect(Collectors.toList()));
            }
        }
        // Online player names, except the sender's own.
        if (args.length == (confirm ? 4 : 3))
            tabCompletions.addAll(Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).filter(player -> !player.equals(sender.getName())).collect(Collectors.toList()));

        return tabCompletions;
    }

    /**
     * One open transfer request: the player who must accept it and the warp it is for. Instances
     * stay in the static pendingList, shared by every command instance, until they are accepted,
     * cancelled or expired.
     */
    public static class PendingSetOwner {

        private final static List<PendingSetOwner> pendingList = new ArrayList<>();

        private final UUID playerId;
        private final Warp warp;

        /**
         * Stays null when the configured expiry is -1, so no task exists to cancel.
         */
        private BukkitTask expireTask;

        public PendingSetOwner(UUID playerId, Warp warp) {
            this.playerId = playerId;
            this.warp = warp;
        }

        /**
         * Returns the first request whose warp equals the given one, or null if there is none.
         */
        public static PendingSetOwner findPending(Warp warp) {
            return pendingList.stream().filter(pending -> pending.warp.equals(warp)).findFirst().orElse(null);
        }
    }

    /**
     * Requires an exact lowercase match, so "Console" is treated as a player name.
     */
    private boolean isConsoleTarget(String playerName, CommandSender sender) {
        return (playerName.equals("console") || playerName.equals("server")) && sender.hasPermission("pw.admin.set");
    }

    private boolean isConfirmationEnabled() {
        return ConfigUtils.getConfig().getBoolean("settings.setowner.confirmation");
    }
}
