/*
 * Toggles a warp in a player's favourites list, either for the sender or, with pw.admin.favourite,
 * for another online player named in the third argument. The list is read from the target's
 * WPlayer, changed, and then written back with setFavouriteWarps. Each warp's favourite count is
 * updated through PlayerWarp on every add and every removal, including an eviction when the list
 * goes past the configured maximum. Only players can run this command.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.PlayerWarp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FavouriteCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public FavouriteCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "favourite-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("favourite-command-aliases").toArray(new String[0]));
        this.setPermissions("pw.favourite");
        this.setType(CommandType.PLAYER_ONLY);
        this.setEnabled(CommandConfig.getConfig().getBoolean("favourite-command"));
        this.setNoPermissionMessage(CommandConfig.getPrefix());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "favourite-command-syntax"));
    }

    @Override
    public void execute(final CommandContext context) {
        Player player = (Player) context.getSender();
        String[] args = context.getArgs();
        UUID uuid = player.getUniqueId();
        if (args.length < 2) {
            this.sendUsage(context);
            return;
        }

        // A third argument switches the target to another player. Bukkit.getPlayer only finds
        // players who are online, so an offline name gets the no-player message.
        if (args.length > 2) {
            if (!player.hasPermission("pw.admin.favourite")) {
                this.getCommandHandler().getErrorSender().send(ErrorMessage.create("permissions", "pw.admin.favourite"), context);
                return;
            }

            Player other = Bukkit.getPlayer(args[2]);
            if (other == null) {
                MessageSender.send(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.no-player-joined"));
                return;
            }

            uuid = other.getUniqueId();
        }

        Warp warp = this.warpManager.getPlayerWarp(args[1]);
        if (warp == null) {
            MessageSender.send(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.warp-dont-exist"));
            return;
        }

        WPlayer wPlayer = this.warpManager.getWarpPlayer(uuid);
        List<Warp> warps = wPlayer.getFavouriteWarps();
        // Running the command on a warp that is already a favourite removes it. Its count is then
        // updated with true, the same flag that the eviction below uses.
        if (warps.contains(warp)) {
            warps.remove(warp);
            MessageSender.send(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.unfavourite-warp")
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            wPlayer.setFavouriteWarps(warps);
            ((PlayerWarp) warp).updateFavoriteCount(true);
            return;
        }

        // The new warp is appended before the size check, so the list briefly holds max+1 entries.
        // For example, with a max of 3 and three favourites, adding a fourth evicts the entry at
        // index 0, which is the oldest, and updates that warp's count.
        warps.add(warp);
        // A max of -1 means no limit, so the list then grows without any eviction.
        int max = ConfigUtils.getConfig().getInt("favourite.max-warps");
        if (warps.size() > max && max != -1) {
            ((PlayerWarp) warps.remove(0)).updateFavoriteCount(true);
        }
        MessageSender.send(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.favourite-warp")
                .replace("%warp_display%", warp.getWarpDisplayName())
                .replace("%warp%", warp.getWarpName()));
        // The list is written back first, and then the added warp's count is updated with false,
        // the opposite flag to the one used on the removal paths.
        wPlayer.setFavouriteWarps(warps);
        ((PlayerWarp) warp).updateFavoriteCount(false);
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        List<String> warps = new ArrayList<>();
        // Only the warp-name position, argument count 2, gets suggestions.
        if (context.getArgs().length != 2) return warps;

        return CommandConfig.getAccessibleWarps(context.getSender(), "pw.admin.favourite")
                .stream()
                .map(Warp::getWarpName)
                .collect(Collectors.toList());
    }
}
