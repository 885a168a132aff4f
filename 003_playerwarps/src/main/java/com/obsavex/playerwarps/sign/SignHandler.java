/*
 * Shared base for sign kinds identified by a name such as "set" or "teleport", which picks the
 * config paths settings.<name>.sign.*. Two coloured templates are read: lines, which a freshly
 * written sign must match, and finishedLines, which the sign is rewritten to and later matched
 * against to find its warp. In each template the first line holding a placeholder is the one whose
 * written text becomes the warp name. Matching puts that template line back in place and then
 * requires every template line to appear on the sign. Sign edits go to onSignUse and breaks to
 * onSignBreak, and isWarpSign decides which blocks are kept out of explosions and restored after
 * physics updates.
 */
package com.obsavex.playerwarps.sign;

import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.listener.PluginListener;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;

public abstract class SignHandler extends PluginListener<PlayerWarpsImpl> {
	private final String signName;
	/**
	 * Coloured once in the constructor; later config changes do not reach these lists.
	 */
	public List<String> lines, finishedLines;
	protected final boolean signEnabled;
	public SignHandler(PlayerWarps pl, PlayerWarpsImpl module, String signName, boolean signEnabled) {
		super(pl, module);
		this.signName = signName;
		this.lines = ConfigUtils.getConfig().getStringList("settings." + this.signName + ".sign.lines").stream().map(ColorUtils::color).collect(Collectors.toList());
		this.finishedLines = ConfigUtils.getConfig().getStringList("settings." + this.signName + ".sign.finished-lines").stream().map(ColorUtils::color).collect(Collectors.toList());
		this.signEnabled = signEnabled;
	}

	public abstract void onSignUse(Player player, String warpName, Block block);
	public abstract boolean isWarpSign(Block block);
	public abstract void onSignBreak(Block block, Player player, Cancellable breakEvent);

	/**
	 * Template entry i is written to sign line i, with both placeholders filled from the warp.
	 * sign.update() then pushes the changed state to the block.
	 */
	public void updateSignLines(Warp warp, Block block) {
		Sign sign = (Sign) block.getState();
		for (int i = 0; i < this.finishedLines.size(); i++) {
			String line = this.finishedLines.get(i).replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName());
			sign.setLine(i, line);
		}
		sign.update();
	}

	@EventHandler
	public void onSignChange(SignChangeEvent event) {
		Player player = event.getPlayer();

		// The enabled flag is read again on every event, unlike the templates.
		if (!ConfigUtils.getConfig().getBoolean("settings." + this.signName + ".sign.enabled")) return;
		List<String> signLines = new ArrayList<>(Arrays.asList(event.getLines()));
		boolean namesOnly = ConfigUtils.getConfig().getBoolean("settings.pwarp-only-use-names");
		// First template line containing %warp%. If there is none and names-only mode is off, the
		// sign is not of this kind.
		String lineCheck = this.lines.stream().filter(line -> line.contains("%warp%")).findFirst().orElse(null);
		if (lineCheck == null && !namesOnly) return;
		// In names-only mode the player's name is the warp name. Otherwise the placeholder is
		// replaced by the whole text written on that line, e.g. template "%warp%" at index 1 and
		// "Shop" written on the second line give "Shop".
		String warpName = ColorUtils.color(namesOnly ? player.getName() : lineCheck.replace("%warp%", signLines.get(this.lines.indexOf(lineCheck))));
		// Put the template line back so the written sign can be matched against the configured layout
		if (lineCheck != null) signLines.set(this.lines.indexOf(lineCheck), lineCheck);
		// Order does not matter and duplicates are not counted: every template line just has to
		// appear somewhere among the sign lines.
		if (!signLines.containsAll(this.lines)) {
			return;
		}
		// Spaces are replaced by the manager's display-space string before the subclass sees the
		// name.
		onSignUse(player, warpName.replace(" ", this.warpManager.getDisplaySpace()), event.getBlock());
	}

	@EventHandler
	public void onEntityExplode(EntityExplodeEvent event) {
		// Blocks removed from the list are left standing by the explosion.
		event.blockList().removeIf(this::isWarpSign);
	}

	@EventHandler
	public void onBlockExplode(BlockExplodeEvent event) {
		event.blockList().removeIf(this::isWarpSign);
	}

	@EventHandler
	public void onBlockPhysics(BlockPhysicsEvent event) {
		Block block = event.getBlock();
		// The material and a sign state snapshot are taken now, before the physics update changes
		// the block.
		if (!isWarpSign(block)) return;
		Material material = block.getType();
		Sign sign = (Sign) block.getState();
		try {
			// Block data is captured here too, so the scheduled task can restore the exact block.
			BlockData blockData = block.getState().getBlockData();
			// Next tick: remove the dropped sign item and restore the sign block with its text
			Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
				// Only the first dropped item of the sign's material within one block is handled.
				// It loses one from its stack and is removed when that reaches zero.
				for (Entity ent : block.getWorld().getNearbyEntities(block.getLocation(), 1, 1, 1, (entity) -> entity instanceof Item)) {
					Item item = (Item) ent;
					ItemStack itemStack = item.getItemStack();
					if (itemStack.getType() != material) continue;
					itemStack.setAmount(itemStack.getAmount() - 1);
					if (itemStack.getAmount() != 0) {
						item.setItemStack(itemStack);
						break;
					}
					item.remove();
					break;
				}
				// Physics is off for both restore calls, so restoring does not start another
				// physics update. sign.update(true, false) forces the saved text back onto the
				// block.
				block.setBlockData(blockData, false);
				sign.update(true, false);
			}, 1L);
		} catch (Exception e) {
			MessageSender.warn("Looks like BlockData API is missing, signs can be easily broken!");
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();

		Block block = event.getBlock();
		// Every block break goes to the subclass, which decides whether to cancel it.
		this.onSignBreak(block, player, event);
	}

	public Warp getWarpFromSign(Block block) {
		if (block == null) return null;
		BlockState blockState = block.getState();
		if (!(blockState instanceof Sign)) return null;
		Sign sign = ((Sign) blockState);
		List<String> signLines = new ArrayList<>(Arrays.asList(sign.getLines()));
		// Takes the first finished line containing either placeholder. Without one, no sign can be
		// matched to a warp.
		String lineCheck = this.finishedLines.stream().filter(line -> line.contains("%warp%") || line.contains("%warp_display%")).findFirst().orElse(null);
		if (lineCheck == null) return null;
		// Both placeholders are replaced by the whole sign line, e.g. template "%warp%" and sign
		// text "Shop" give "Shop".
		String warpName = lineCheck.replace("%warp%", signLines.get(this.finishedLines.indexOf(lineCheck))).replace("%warp_display%", signLines.get(this.finishedLines.indexOf(lineCheck)));
		// Same layout check as in onSignChange, but against finishedLines.
		signLines.set(this.finishedLines.indexOf(lineCheck), lineCheck);
		if (!signLines.containsAll(this.finishedLines)) {
			return null;
		}
		// Returns null when no warp has that name.
		return this.warpManager.getPlayerWarp(warpName.replace(" ", this.warpManager.getDisplaySpace()));
	}
}
