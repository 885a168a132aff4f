/*
 * Admin subcommand that removes every warp of one player, or every ownerless warp when the target
 * is "console" or "server". It validates the target, announces the removal to the sender and logs
 * it, then calls removeWarp on each matching warp. Tab completion offers online player names for
 * the second argument.
 */
package com.obsavex.playerwarps.command.admin;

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
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class RemoveAllCommand extends SubCommand {

    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();

    public RemoveAllCommand() {
        super("removeall");
        this.setPermissions(new String[]{"pw.admin.removeall"});
        this.setConfig(CommandConfig.getAdminConfig());
        this.setSyntax(ConfigUtils.getMessage(CommandConfig.getConfig(), "removeall-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] arg = context.getArgs();
        // The target is args[1]; without it the syntax is shown.
        if (arg.length < 2) {
            this.sendSyntax(context);
            return;
        }
        // "console" or "server" targets the warps without an owner
        OfflinePlayer player = null;
        // The match is case-sensitive, so "Console" is looked up as a player name.
        if (!arg[1].equals("console") && !arg[1].equals("server")) {
            player = Bukkit.getOfflinePlayer(arg[1]);
            if (!player.hasPlayedBefore() && !player.isOnline()) {
                MessageSender.send(sender, ConfigUtils.getMessage(ConfigUtils.getLanguage(sender), "lang.errors.no-player-joined"));
                return;
            }
        }
        WPlayer warpPlayer = player == null ? null : this.plugin.getWarpPlayer(player.getUniqueId());
        // The message goes out before any warp is removed; in the ownerless case %player% is the
        // configured console name.
        MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLanguage(sender), "lang.warps-removed"), new PlaceholderBuilder().add("%player%",
                warpPlayer == null ? ConfigUtils.getLanguage(sender).getString("lang.console-name") : warpPlayer.getName()));
        MessageSender.log("Removing warps due to command execution");
        if (warpPlayer == null) {
            // getPlayerWarps(true) is filtered to the warps whose getWarpPlayer() is null, meaning
            // those with no owner.
            this.plugin.getPlayerWarps(true).stream().filter(warp -> warp.getWarpPlayer() == null).forEach(warp -> warp.removeWarp(false, sender));
            return;
        }
        // Takes the player's own warps from getWarps(true) and removes each with the same
        // arguments as the ownerless case.
        for (Warp warp : warpPlayer.getWarps(true)) {
            warp.removeWarp(false, sender);
        }
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> tab = new ArrayList<>();
        String[] arg = context.getArgs();
        // Suggestions are given only for the target argument; any other position gets an empty
        // list.
        if (arg.length != 2) return tab;
        return Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).collect(Collectors.toList());
    }
}
