/*
 * Teleports the player to a warp picked at random from the list that getPlayerWarps(true) returns.
 * When that list is empty it reports an invalid warp instead.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.List;
import java.util.Random;

import org.bukkit.entity.Player;

public class RtpCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager = PlayerWarpsImpl.getInstance();

    public RtpCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "rtp-command-name"));
        super.setAliases(CommandConfig.getConfig().getStringList("rtp-command-aliases").toArray(new String[0]));
        super.setPermissions(new String[] {"pw.rtp"});
        // Player-only type, which the cast to Player in execute relies on.
        super.setType(CommandType.PLAYER_ONLY);
        super.setEnabled(CommandConfig.getConfig().getBoolean("rtp-command"));
        super.setCommandManager(CommandConfig.getCommandManager());
    }

    @Override
    public void execute(CommandContext context) {
        Player player = (Player) context.getSender();
        List<Warp> warps = warpManager.getPlayerWarps(true);
        if (warps.isEmpty()) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLanguageConfig(player), "lang.errors.invalid-warp"));
            return;
        }

        // nextInt(size) gives an index from 0 to size minus one, so with three warps each has a
        // one-in-three chance.
        Warp warp = warps.get(new Random().nextInt(warps.size()));
        // The teleport is tagged with the random-teleport cause for the PlayerWarpTeleportEvent.
        warp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.RANDOM_TELEPORT_COMMAND);

    }
}
