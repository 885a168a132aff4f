/*
 * A player-only subcommand that reports a player's warp numbers: the maximum, used and static warp
 * counts. The sender sees their own numbers by default. With the pw.amount.others permission and a
 * name in the second argument, it shows another player's numbers instead. The WPlayer is fetched
 * from the shared PlayerWarpsImpl instance, and each line of a language list is filled in and
 * sent.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class AmountCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public AmountCommand() {
        // The command name, aliases and enabled flag all come from the command config. The
        // permission node and the player-only type are fixed here.
        super(ConfigUtils.getString(CommandConfig.getConfig(), "amount-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("amount-command-aliases").toArray(new String[]{}));
        this.setPermissions(new String[]{"pw.amount"});
        this.setType(CommandType.PLAYER_ONLY);
        this.setEnabled(CommandConfig.getConfig().getBoolean("amount-command"));
        this.setCommandOptions(CommandConfig.getCommandOptions());
    }

    @Override
    public void execute(CommandContext commandContext) {
        final String[] args = commandContext.getArgs();
        // The cast cannot fail here, because the PLAYER_ONLY type is set in the constructor.
        final Player player = (Player) commandContext.getSender();
        UUID uuid = player.getUniqueId();
        // Without the others permission, any extra argument is ignored and the sender's own
        // numbers are shown rather than an error.
        if (args.length > 1 && player.hasPermission("pw.amount.others")) {
            OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[1]);
            // A name that has never joined and is not online is refused, so a UUID with no stored
            // history is never looked up.
            if (!targetPlayer.hasPlayedBefore() && !targetPlayer.isOnline()) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.no-player-joined"));
                return;
            }
            uuid = targetPlayer.getUniqueId();
        }
        final WPlayer wPlayer = this.warpManager.getWarpPlayer(uuid);
        final String maximumWarps = wPlayer.getPrettyMaximumWarps();
        final long usedWarps = wPlayer.getUsedWarps();
        final long staticWarps = wPlayer.getStaticWarps();

        // The language key depends on the target. Looking at yourself reads
        // lang.current-amount-of-warps, and anyone else reads lang.current-amount-of-warps-other.
        // Every line of that list goes through the same four placeholder replacements.
        ConfigUtils.getLangConfig(player).getStringList("lang.current-amount-of-warps" + (uuid.equals(player.getUniqueId()) ? "" : "-other"))
                .forEach(lang -> MessageSender.sendMessage(player, lang
                        .replace("%warpsmax%", maximumWarps)
                        .replace("%warpsused%", MessageSender.formatNumber(usedWarps))
                        .replace("%staticwarps%", MessageSender.formatNumber(staticWarps))
                        .replace("%player%", wPlayer.getName())
                ));
        // One more alert line is sent when the looked-up WPlayer has no Player attached.
        if (wPlayer.getPlayer() == null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.amount-warps-others-alert").replace("%player%", wPlayer.getName()));
        }
    }

}
