/*
 * Handles signs written in the "teleport" layout. Writing one that names an existing warp rewrites
 * it with the finished lines. Right-clicking it teleports the player to that warp, and a sneaking
 * right-click opens the visit/edit menu instead. Breaking the sign never removes the warp; the
 * break is cancelled for players who neither own the warp nor hold the admin permissions.
 * Listeners are registered only when settings.teleport.sign.enabled is true.
 */
package com.obsavex.playerwarps.sign;

import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.menu.VisitEditMenu;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class TeleportSign extends SignHandler {
	public TeleportSign(PlayerWarps pl, PlayerWarpsImpl module) {
		super(pl, module, "teleport", ConfigUtils.getConfig().getBoolean("settings.teleport.sign.enabled"));
		if (this.signEnabled)
			Bukkit.getServer().getPluginManager().registerEvents(this, pl);
	}

	@Override
	public void onSignUse(Player player, String warpName, Block block) {
		if (!player.hasPermission("pw.warp.sign")) {
			this.warpManager.getCommandHandler().getErrorSender().send(
					com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage.of("permissions", "pw.warp.sign"),
					com.obsavex.playerwarps.framework.command.core.CommandContext.of(player));
			return;
		}
		// The name has already had its spaces replaced with the display-space string by
		// SignHandler.
		Warp warp = this.warpManager.getPlayerWarp(warpName);
		if (warp == null) {
			MessageSender.send(player, ConfigUtils.getMessage(ConfigUtils.getLanguage(player), "lang.errors.warp-dont-exist"));
			return;
		}
		// Scheduling runs the rewrite in a later task on the main thread, after the sign change
		// event has applied the written lines, so those lines do not replace the finished ones.
		Bukkit.getScheduler().runTask(this.plugin, () -> this.updateSignLines(warp, block));
	}

	@Override
	public boolean isWarpSign(Block block) {
		// Any sign whose text matches the finished layout and names an existing warp counts,
		// whatever the warp's type.
		return this.getWarpFromSign(block) != null;
	}

	@Override
	public void onSignBreak(Block block, Player player, Cancellable breakEvent) {
		Warp warp = getWarpFromSign(block);

		if (warp == null) return;
		// Each early return lets the break go ahead: admin remove permission, admin set permission
		// on a warp without a warp player, or breaker is the owner.
		if (player.hasPermission("pw.admin.remove")) return;
		if (warp.getWarpPlayer() == null && player.hasPermission("pw.admin.set")) return;
		if (player.getUniqueId().equals(warp.getUUID())) return;

		MessageSender.send(player, ConfigUtils.getMessage(ConfigUtils.getLanguage(player), "lang.errors.warp-dont-own"));
		breakEvent.setCancelled(true);
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Block block = event.getClickedBlock();
		Warp warp = this.getWarpFromSign(block);
		if (warp == null) return;
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
		Player player = event.getPlayer();
		// Sneaking switches from teleporting to opening the menu for this warp.
		if (player.isSneaking()) {
			this.warpManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer().setPlayerWarp(warp);
			VisitEditMenu action = this.warpManager.getGuiHandler().getMenu(VisitEditMenu.class);
			if (action.isEnabled())
				action.open(player);
			return;
		}
		// The teleport is tagged with the TELEPORT_SIGN cause.
		warp.getWarpLocation().teleportWarp(event.getPlayer(), PlayerWarpTeleportEvent.Cause.TELEPORT_SIGN);
	}
}
