/*
 * Holds a warp's visit counters and visitor UUID lists, loaded once from its playerwarps_warps
 * row. Each setter updates memory and writes its own column at once. The visits column packs two
 * numbers as visits:purged. The visitor columns hold UUIDs joined by ", ", and an empty list is
 * stored as NULL. schedulePurge runs a repeating timer. Once the configured days have passed since
 * the last purge date in data/data.json, it resets every warp's purged count and can clear boosted
 * visitors. createVisitorIcon builds a GUI icon for one visitor.
 */
package com.obsavex.playerwarps.warp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsavex.playerwarps.api.warp.WVisit;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.GuiHelper;
import com.obsavex.playerwarps.gui.ItemBuilder;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.SchedulerUtil;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public class WarpVisitImpl extends WVisit implements ItemBuilder {
	
	private final PlayerWarp warp;
	private int visits;
	private int purgedVisits;
	private List<UUID> visitedBoosted;
	private List<UUID> visited;
	private final PlayerWarpsImpl manager;

	public WarpVisitImpl(PlayerWarp warp) {
		this.warp = warp;
		this.manager = PlayerWarpsImpl.getInstance();
		try (PreparedStatement warps = this.manager.getConnection()
					.prepareStatement("SELECT visits, visited, visited_boosted FROM playerwarps_warps WHERE id = ?")) {
			warps.setLong(1, this.warp.getID());
			ResultSet set = warps.executeQuery();
			// With no matching row, both lists stay null and both counters stay 0.
			while (set.next()) {
				this.visited = MessageSender.splitList(set.getString("visited")).stream().map(UUID::fromString).collect(Collectors.toList());
				this.visitedBoosted = MessageSender.splitList(set.getString("visited_boosted")).stream().map(UUID::fromString).collect(Collectors.toList());
				String str = set.getString("visits");
				// A null visits value leaves both counters at 0, while the lists above are already
				// filled.
				if (str == null) continue;

				this.visits = Integer.parseInt(str.split(":")[0]);
				// Example: "42:7" gives visits 42 and purged 7; "42" alone gives purged 0.
				this.purgedVisits = str.split(":").length == 1 ? 0 : Integer.parseInt(str.split(":")[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getWarpVisits() {
		return this.visits;
	}
	
	@Override
	public List<UUID> getWarpVisited() {
		return this.visited;
	}

	@Override
	public List<UUID> getWarpVisitedBoosted() {
		return this.visitedBoosted;
	}

	@Override
	public int getPurgedWarpVisits() {
		return this.purgedVisits;
	}

	@Override
	public void setWarpVisits(int amount, int purge) {
		this.visits = amount;
		// The purged count changes only while visits-purge is set to something other than -1.
		// Otherwise the stored purged value is written back unchanged.
		if (!ConfigUtils.getSettingsConfig().getString("settings.teleport.visits-purge", "-1").equals("-1"))
			this.purgedVisits = purge;
		// sortWarps runs after the in-memory count changes but before the database write.
		this.manager.sortWarps();
		try (PreparedStatement statement = this.manager.getConnection()
					.prepareStatement("UPDATE playerwarps_warps SET visits = ? WHERE id = ?")) {
			statement.setString(1, this.visits + ":" + this.purgedVisits);
			statement.setLong(2, this.warp.getID());
			statement.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With MySQL enabled and a non-empty server name, the whole warp is also saved through the
		// database.
		if (PlayerWarpsImpl.mysqlEnabled.get() && !this.manager.getDatabase().serverName.isEmpty()) {
			this.manager.getDatabase().saveWarp(this.warp, false);
		}
	}

	@Override
	public void setWarpVisitedBoosted(List<UUID> visited) {
		this.visitedBoosted = visited;
		try (PreparedStatement statement = this.manager.getConnection()
					.prepareStatement("UPDATE playerwarps_warps SET visited_boosted = ? WHERE id = ?")) {
			// An empty list is written as SQL NULL rather than an empty string.
			statement.setString(1, this.visitedBoosted.isEmpty() ? null :
					this.visitedBoosted.stream().map(String::valueOf).collect(Collectors.joining(", ")));
			statement.setLong(2, this.warp.getID());
			statement.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setWarpVisited(List<UUID> visited) {
		this.visited = visited;
		try (PreparedStatement statement = this.manager.getConnection()
					.prepareStatement("UPDATE playerwarps_warps SET visited = ? WHERE id = ?")) {
			statement.setString(1, this.visited.isEmpty() ? null :
					this.visited.stream().map(String::valueOf).collect(Collectors.joining(", ")));
			statement.setLong(2, this.warp.getID());
			statement.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name comes from the offline player. When the name is null, the visitor token falls back
	 * to the n/a.no-user language string.
	 */
	public ItemStack createVisitorIcon(UUID uuid, long visits, GuiHelper registerItems) {
		OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
		String warpOwner = player.getName();
		return this.createConfiguredItem(registerItems.getConfig().getConfigurationSection("icon"), null, null, s -> {
			// Each line first gets its bracket tokens replaced, then player placeholders parsed
			// for the visitor, then colours applied.
			return s.stream().map(a -> ColorUtils.colorize(new PlaceholderBuilder().parse(player,
					a.replace("[visits]", MessageSender.formatNumber(visits))
							.replace("[visitor]", warpOwner == null ? ConfigUtils.getString(ConfigUtils.getDefaultLang(), "n/a.no-user") : warpOwner)))).collect(Collectors.toList());
		}, () -> player);
	}

	public static void schedulePurge() {
		String config = ConfigUtils.getSettingsConfig().getString("settings.teleport.visits-purge", "-1");
		// The value -1 disables purging. Otherwise the value must be start:days, with the start
		// written in settings.date-format, e.g. <start date>:7.
		if (config.equals("-1")) return;
		if (!config.contains(":")) return;
		PlayerWarpsImpl manager = PlayerWarpsImpl.getInstance();
		File file = new File(manager.getPlugin().getDataFolder() + File.separator + "data", "data.json");
		// Runs at once and then every 36000 ticks, which is 30 minutes at 20 ticks per second.
		SchedulerUtil.runTimer(manager.getPlugin(), a -> {
			try {
				// Once a reload has replaced the manager, this timer cancels itself instead of
				// running against the old instance.
				if (!PlayerWarpsImpl.getInstance().equals(manager)) {
					a.cancel();
					MessageSender.sendMessage("Purge visits timer has been stopped.");
					return;
				}
			} catch (Exception ignored) {
			}

			try {
				String date = null;
				JsonObject data = new JsonObject();
				// If the file is missing or has no purgeDate, data stays empty and date stays
				// null. The configured start date is then used instead.
				try (FileReader reader = new FileReader(file)) {
					data = new JsonParser().parse(reader).getAsJsonObject();
					reader.close();
					date = data.get("purgeDate").getAsString();
				} catch (Exception ignored) {}

				SimpleDateFormat format = new SimpleDateFormat(ConfigUtils.getSettingsConfig()
						.getString("settings.date-format", "dd/MM/yyy"));

				int days = Integer.parseInt(config.split(":")[1]);
				
				Date firstDate = format.parse(date == null ? config.split(":")[0] : date);

				Calendar c = Calendar.getInstance();
				c.setTime(firstDate);
				// Example: with days 7, each run returns until seven days after the last purge
				// date. Purges are therefore at least that far apart, and are checked every 30
				// minutes.
				c.add(Calendar.DAY_OF_MONTH, days);
				Date x = c.getTime();
				Date currently = new Date();
				if (currently.before(x)) return;

				// Today's date is saved before the counters are reset, so the next due date counts
				// from today. Other keys already in data are kept.
				FileWriter fileWriter = new FileWriter(file);
				data.addProperty("purgeDate", format.format(new Date()));
				fileWriter.write(data.toString());
				fileWriter.close();

				boolean resetBoosted = ConfigUtils.getSettingsConfig().getBoolean("settings.teleport.visit-purge-reset");
				// Each warp keeps its visit count while its purged count is set to 0. Every call
				// also writes that warp's row.
				manager.getPlayerWarps(true).stream()
						.map(Warp::getWarpVisit)
						.forEach(v -> {
							v.setWarpVisits(v.getWarpVisits(), 0);
							if (resetBoosted) {
								// Boosted visitor lists are cleared only when visit-purge-reset is
								// true.
								v.setWarpVisitedBoosted(new ArrayList<>());
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, 0, 36000);
	}
	
}
