/*
 * Admin subcommand that adds a signed amount to an existing player's static warp allowance and
 * reports the new total. It takes the player name and the amount as the second and third arguments
 * and rejects players who never joined. Tab completion offers online player names for the second
 * argument.
 */
package com.obsavex.playerwarps.command.admin;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class AddWarpsCommand extends SubCommand {

    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();

    public AddWarpsCommand() {
        super("addwarps");
        this.setPermissions(new String[]{"pw.admin.addwarps"});
        this.setConfig(CommandConfig.getAdminConfig());
        this.setSyntax(ConfigUtils.getMessage(CommandConfig.getConfig(), "addwarps-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] arg = context.getArgs();
        // args[1] is the player and args[2] the amount, so fewer than three elements shows the
        // syntax.
        if (arg.length < 3) {
            this.sendSyntax(context);
            return;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(arg[1]);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            MessageSender.send(sender, ConfigUtils.getMessage(ConfigUtils.getLanguage(sender), "lang.errors.no-player-joined"));
            return;
        }
        WPlayer warpPlayer = this.plugin.getWarpPlayer(player.getUniqueId());
        // A result equal to the fallback Long.MAX_VALUE counts as invalid, so a literal
        // 9223372036854775807 is rejected as well.
        if (NumberUtils.parseLong(arg[2], Long.MAX_VALUE) == Long.MAX_VALUE) {
            this.sendSyntax(context);
            return;
        }
        // Negative amounts lower the allowance: a static count of 5 with "-8" gives -3, which is
        // stored as 0. A sum that overflows wraps negative and is also clamped to 0.
        long warps = Long.parseLong(arg[2]) + warpPlayer.getStaticWarps();
        if (warps < 0)
            warps = 0;
        warpPlayer.setStaticWarps(warps);
        // %extra% shows the amount as typed and %total% the formatted maximum after the update.
        MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLanguage(sender), "lang.given-more-warps-success"),
                new PlaceholderBuilder(player).add("%extra%", arg[2]).add("%total%", warpPlayer.getPrettyMaximumWarps()));
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> tab = new ArrayList<>();
        String[] arg = context.getArgs();
        if (arg.length != 2) return tab;
        return Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).collect(Collectors.toList());
    }
}
