/*
 * Turns a sign written in the configured "set" layout into a new sign-type warp placed in front of
 * that sign, then rewrites the sign with the finished lines once the warp has been created.
 * SignHandler matches the written text against the layout and calls onSignUse here. Right-clicking
 * a finished sign opens the visit/edit menu for its warp. Breaking one removes the warp, unless
 * the breaker neither owns it nor holds the needed admin permissions, in which case the break is
 * cancelled. All listeners, inherited ones included, are registered only when
 * settings.set.sign.enabled is true.
 */
package com.obsavex.playerwarps.sign;

import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.warp.WarpSetter;
import com.obsavex.playerwarps.gui.menu.VisitEditMenu;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class SetSign extends SignHandler {
	/**
	 * Reassigned by each constructor call, so it holds the most recently built SetSign.
	 */
	public static SetSign instance;
	/**
	 * Number of whole-block steps the warp location is pushed out along the sign's facing; zero or
	 * a negative value leaves it at the block centre.
	 */
	private final int teleportOffset;
	public SetSign(PlayerWarps pl, PlayerWarpsImpl module) {
		super(pl, module, "set", ConfigUtils.getConfig().getBoolean("settings.set.sign.enabled"));
		instance = this;
		// Without registration none of the event handlers here or in SignHandler fire, though the
		// config is still read below.
		if (this.signEnabled)
			Bukkit.getServer().getPluginManager().registerEvents(this, pl);
		this.teleportOffset = ConfigUtils.getConfig().getInt("settings.set.sign.teleport-offset");
	}

	@Override
	public void onSignUse(Player player, String warpName, Block block) {
		if (!player.hasPermission("pw.set.sign")) {
			this.warpManager.getCommandHandler().getErrorSender().send(
					com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage.of("permissions", "pw.set.sign"),
					com.obsavex.playerwarps.framework.command.core.CommandContext.of(player));
			return;
		}
		// Centres the location on the block's X/Z. The player's pitch and yaw are copied so
		// visitors arrive looking the way the creator looked.
		Location location = block.getLocation().add(0.5, 0, 0.5);
		location.setPitch(player.getLocation().getPitch());
		location.setYaw(player.getLocation().getYaw());
		try {
			// Move the warp location away from the sign in the direction it faces
			BlockData blockData = block.getState().getBlockData();
			// Standing signs carry a rotation. Each loop pass adds one unit step in that
			// direction, so with offset 2 and rotation NORTH the Z coordinate drops by 2.
			if (blockData instanceof org.bukkit.block.data.type.Sign) {
				org.bukkit.block.data.type.Sign rotatable = (org.bukkit.block.data.type.Sign) blockData;
				for (int i = 0; i < this.teleportOffset; i++) location = location.add(rotatable.getRotation().getDirection());
			}
			// Wall signs have no rotation and use their facing instead. Location.add changes the
			// location in place, so the reassignment only keeps the same object.
			if (blockData instanceof WallSign) {
				WallSign wallSign = (WallSign) blockData;
				for (int i = 0; i < this.teleportOffset; i++) location = location.add(wallSign.getFacing().getDirection());
			}
		} catch (Exception e) {
			// Reached on servers without the BlockData API; the warp then stays at the centre of
			// the sign block.
			MessageSender.warn("Looks like BlockData API is missing, location will not be changed.");
		}
		// Without pw.set.color, colour codes are stripped from the warp name.
		if (!player.hasPermission("pw.set.color")) {
			warpName = ChatColor.stripColor(warpName);
		}
		WarpSetter creator = new WarpSetter(warpName, this.warpManager.getWarpPlayer(player.getUniqueId()), this.warpManager.createWarpLocation(location));
		// The callback gets the created warp. runTask moves the sign rewrite onto the main server
		// thread, whichever thread the callback runs on.
		creator.setWarp(player, WarpType.SIGN, (warp) -> Bukkit.getScheduler().runTask(this.plugin, () -> this.updateSignLines(warp, block)));
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Block block = event.getClickedBlock();
		// Any sign matching the finished layout with a known warp counts here, whatever its warp
		// type. A null clicked block is handled inside getWarpFromSign.
		Warp warp = this.getWarpFromSign(block);
		if (warp == null) return;
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
		Player player = event.getPlayer();
		// The warp is stored on the GUI player first, so the menu opens on this warp.
		this.warpManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer().setPlayerWarp(warp);
		VisitEditMenu opener = this.warpManager.getGuiHandler().getMenu(VisitEditMenu.class);
		if (opener.isEnabled())
			opener.open(player);
	}

	@Override
	public boolean isWarpSign(Block block) {
		Warp warp = this.getWarpFromSign(block);
		// Only sign-type warps count, so explosion and physics protection in SignHandler applies
		// only to them.
		return warp != null && warp.getWarpType() == WarpType.SIGN;
	}

	@Override
	public void onSignBreak(Block block, Player player, Cancellable breakEvent) {
		Warp warp = this.getWarpFromSign(block);
		if (warp == null) return;
		if (warp.getWarpType() != WarpType.SIGN) return;

		// A break is allowed with pw.admin.remove, or for a warp without a warp player when the
		// breaker has pw.admin.set, or when the breaker's UUID equals the warp's UUID. Any other
		// case sends the ownership error and cancels the event.
		if (!player.hasPermission("pw.admin.remove")) {
			if (warp.getWarpPlayer() != null || !player.hasPermission("pw.admin.set")) {
				if (!player.getUniqueId().equals(warp.getUUID())) {
					MessageSender.send(player, ConfigUtils.getMessage(ConfigUtils.getLanguage(player), "lang.errors.warp-dont-own"));
					breakEvent.setCancelled(true);
					return;
				}
			}
		}
		MessageSender.log("Removing warp due to sign breaking");
		// Removal and the confirmation message run off the main thread.
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			warp.removeWarp(false, player);
			MessageSender.send(player, ConfigUtils.getMessage(ConfigUtils.getLanguage(player), "lang.warp-removed").replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
		});
	}
}
