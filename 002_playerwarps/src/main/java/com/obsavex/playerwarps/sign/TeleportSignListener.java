/*
 * Makes signs whose text matches the teleport lines into warp signs. Writing one for an existing
 * warp rewrites it with the finished lines, and right-clicking a finished sign teleports the
 * player to its warp.
 */
package com.obsavex.playerwarps.sign;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class TeleportSignListener extends SignWarpListener {

    public TeleportSignListener(PlayerWarpsPlugin plugin,
                                WarpManager manager) {
        super(plugin, manager, "teleport");
    }

    @Override
    public void activate(Player player, String warp, Block block) {
        if (!player.hasPermission("pw.warp.sign")) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.no-permission")
                    .replace("%reason%", "")
                    .replace("%permission%", "pw.warp.sign"));
            return;
        }
        if (this.manager.getPlayerWarp(warp) == null) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.warp-dont-exist"));
            return;
        }
        // Deferred to a later tick so the write lands after the sign change event has applied the
        // typed lines, which would otherwise replace it.
        Bukkit.getScheduler().runTask(this.plugin, () -> writeFinishedLines(warp, block));
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // This runs before the action check and returns null for a null clicked block, such as a
        // click on air.
        Warp warp = getWarpFromSign(event.getClickedBlock());
        if (warp == null) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        warp.getWarpLocation().teleportWarp(event.getPlayer());
    }
}
