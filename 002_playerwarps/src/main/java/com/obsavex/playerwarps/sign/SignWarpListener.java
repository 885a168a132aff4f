/*
 * Shared base for sign-driven warp listeners, reading two line templates from
 * settings.<name>.sign. It recognises a newly written sign that matches the lines template and
 * passes that sign's warp name to the subclass's activate. It also reads a finished sign back to
 * find its warp. In both directions the name sits on the template line holding %warp%, and
 * writeFinishedLines stamps it into the finished template.
 */
package com.obsavex.playerwarps.sign;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.listener.PluginListener;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.SignChangeEvent;

public abstract class SignWarpListener extends PluginListener<WarpManager> {

	public List<String> signLines;
	public List<String> finishedSignLines;
	private final String settingName;

	public SignWarpListener(PlayerWarpsPlugin plugin,
							WarpManager manager,
							String settingName) {
		super(plugin, manager);
		this.settingName = settingName;
		// Colour codes are translated once here, so both templates keep the config values read at
		// construction.
		this.signLines = ConfigUtils.getConfig().getStringList("settings." + this.settingName + ".sign.lines").stream()
				.map(ColorUtils::colorize).collect(Collectors.toList());
		this.finishedSignLines = ConfigUtils.getConfig().getStringList("settings." + this.settingName + ".sign.finished-lines").stream()
				.map(ColorUtils::colorize).collect(Collectors.toList());
	}

	public abstract void activate(Player player, String warp, Block block);

	/**
	 * Writes finished line i to sign line i with %warp% filled in. Sign lines past the template's
	 * length keep their text, and update() pushes the changed state to the block.
	 */
	public void writeFinishedLines(String warp, Block block) {
		Sign sign = (Sign) block.getState();
		for (int i = 0; i < this.finishedSignLines.size(); i++) {
			sign.setLine(i, this.finishedSignLines.get(i).replace("%warp%", warp));
		}
		sign.update();
	}

	@EventHandler
	public void onSignChange(SignChangeEvent event) {
		Player player = event.getPlayer();
		if (!ConfigUtils.getConfig().getBoolean("settings." + this.settingName + ".sign.enabled")) return;
		List<String> lines = new ArrayList<>(Arrays.asList(event.getLines()));
		// Only the first template line containing %warp% names the warp, and a template without
		// one never matches a sign.
		String signLine = this.signLines.stream().filter(key -> key.contains("%warp%")).findFirst().orElse(null);
		if (signLine == null) return;
		// With lines ["[pw]", "%warp%"] and a sign reading "[pw]" / "shop here", index 1 gives
		// "shop here". The first space-separated word "shop" is kept with colour codes stripped.
		String warp = ChatColor.stripColor(signLine
				.replace("%warp%", lines.get(this.signLines.indexOf(signLine))).split(" ")[0]);
		// put the configured line back so the written lines can be compared with the configured ones
		lines.set(this.signLines.indexOf(signLine), signLine);
		// containsAll ignores position and extra lines, so the remaining template lines may sit on
		// any sign line.
		if (!lines.containsAll(this.signLines)) return;
		this.activate(player, warp, event.getBlock());
	}

	public Warp getWarpFromSign(Block block) {
		// A null or non-sign block yields null, so callers can pass a clicked or neighbouring
		// block unchecked.
		if (block == null || !block.getType().toString().contains("SIGN")) return null;
		if (!(block.getState() instanceof Sign)) return null;
		Sign sign = (Sign) block.getState();
		List<String> lines = new ArrayList<>(Arrays.asList(sign.getLines()));
		String signLine = this.finishedSignLines.stream().filter(key -> key.contains("%warp%")).findFirst().orElse(null);
		if (signLine == null) return null;
		String warp = ChatColor.stripColor(signLine
				.replace("%warp%", lines.get(this.finishedSignLines.indexOf(signLine))).split(" ")[0]);
		lines.set(this.finishedSignLines.indexOf(signLine), signLine);
		if (!lines.containsAll(this.finishedSignLines)) return null;
		// Callers treat a null result as no warp on this sign.
		return this.manager.getPlayerWarp(warp);
	}
}
