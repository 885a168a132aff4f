/*
 * Turns a sign whose text matches the configured set-sign lines into a new sign warp at that
 * block. It also deletes a sign warp when its sign, or a block the sign rests on, is broken. The
 * base class parses the sign text and calls activate. activate checks the permission, hands the
 * name and location to WarpCreator, and rewrites the sign once creation reports back. On a block
 * break, an ownership check decides between cancelling the break and removing the warp.
 */
package com.obsavex.playerwarps.sign;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;
import com.obsavex.playerwarps.warp.WarpCreator;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;

public class SetSignListener extends SignWarpListener {

    /**
     * The horizontal faces cover wall signs hung on a side of the broken block, and UP covers a
     * standing sign on top of it.
     */
    private final List<BlockFace> signFaces;
    /**
     * Holds the most recently constructed listener, assigned in the constructor.
     */
    public static SetSignListener instance;

    public SetSignListener(PlayerWarpsPlugin plugin,
                           WarpManager manager) {
        super(plugin, manager, "set");
        this.signFaces = Arrays.asList(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP);
        instance = this;
    }

    @Override
    public void activate(Player player, String warp, Block block) {
        if (!player.hasPermission("pw.set.sign")) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.no-permission")
                    .replace("%reason%", "")
                    .replace("%permission%", "pw.set.sign"));
            return;
        }
        // The create callback ignores its result and uses runTask, so the sign is rewritten on the
        // main server thread whichever thread the callback arrives on.
        new WarpCreator(warp, this.manager.getWarpPlayer(player.getUniqueId()),
                this.manager.createWarpLocation(block.getLocation()))
                .create(player, WarpType.SIGN, result -> Bukkit.getScheduler().runTask(this.plugin, () -> writeFinishedLines(warp, block)));
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        if (!ConfigUtils.getConfig().getBoolean("settings.set.sign.enabled")) return;
        // a sign attached to the broken block goes with it
        for (BlockFace face : this.signFaces) {
            this.removeSignWarp(block.getRelative(face), player, event);
        }
        // The broken block itself is checked as well, for when the player breaks the sign
        // directly.
        this.removeSignWarp(block, player, event);
    }

    private void removeSignWarp(Block block, Player player, BlockBreakEvent event) {
        Warp warp = this.getWarpFromSign(block);
        if (warp == null) return;
        if (warp.getWarpType() != WarpType.SIGN) return;
        // Only the owner or a holder of pw.admin.remove may break the sign, and a warp with no
        // warp player can be broken by anyone. Cancelling keeps this block, but the loop in
        // onBlockBreak still checks the remaining faces.
        if (!player.hasPermission("pw.admin.remove") && warp.getWarpPlayer() != null
                && !warp.getUUID().equals(player.getUniqueId())) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.warp-dont-own"));
            event.setCancelled(true);
            return;
        }
        MessageUtils.logMessage("Removing warp due to sign breaking");
        // Removal and its confirmation message run off the main thread, so the break event does
        // not wait for them.
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            warp.removeWarp(false, player);
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.warp-removed"));
        });
    }
}
