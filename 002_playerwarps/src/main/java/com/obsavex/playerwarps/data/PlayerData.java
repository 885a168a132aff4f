/*
 * Holds one player's warp record: it is loaded from the playerwarps_players table when
 * constructed, and its setters write it back one column at a time, keyed by UUID. Most setters
 * first fire a WarpPlayerUpdateEvent and return unchanged if a listener cancels it, then update
 * the field and run an UPDATE. Visited and favourite warps are stored as ID lists and turned into
 * Warp objects through WarpManager on each read. Warp limits come from "pw.limit.N" permissions
 * plus stored static warps, and prices can be overridden per Vault group in config. Database
 * exceptions are printed and otherwise swallowed.
 */
package com.obsavex.playerwarps.data;

import com.obsavex.playerwarps.api.events.update.WarpPlayerUpdateEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.integration.VaultHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.LogLevel;
import com.obsavex.playerwarps.utils.MessageFormatter;
import com.obsavex.playerwarps.utils.MessageUtils;
import com.obsavex.playerwarps.utils.TaskScheduler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class PlayerData extends WPlayer {

	private final UUID uuid;
	private String name;
	private final GUIPlayer guiPlayer;
	/**
	 * Warp IDs parsed on load; pieces that do not parse as a long are dropped, and so is a literal
	 * -1, since -1 is the parse-failure marker.
	 */
	private List<Long> visitedWarps = new ArrayList<>();
	private List<Long> favouriteWarps = new ArrayList<>();
	/**
	 * Pending offline messages; null rather than empty when there are none, and getMessages turns
	 * null into an empty list.
	 */
	private List<String> messages;

	/**
	 * Cooldown end as epoch milliseconds, because it is passed to new Date when the expiry is
	 * scheduled; null means no cooldown.
	 */
	private Long sponsorCooldown;
	/**
	 * Extra slots added on top of the best permission limit in getMaximumWarps.
	 */
	private long staticWarps;
	/**
	 * Only exactly -1 means "no override"; any other value, negatives included, is returned as is
	 * by getSetPrice.
	 */
	private double setPrice = -1;

	/**
	 * Short-lived result of getWarps, cleared by a task 20 ticks after it is filled.
	 */
	private List<Warp> warpsCache;

	private final WarpManager database;
		
	public PlayerData(UUID uuid) {
		this.database = WarpManager.getInstance();
		this.uuid = uuid;

		// The row is inserted first when absent, so the SELECT below and every later UPDATE by
		// UUID have a row to work on.
		try {
			Connection connection = this.database.getConnection();
			// MySQL uses "INSERT IGNORE", SQLite uses "INSERT OR IGNORE"
			PreparedStatement preparedStatement = connection.prepareStatement("INSERT" + (!WarpManager.mysql.get() ? " OR" : "") + " IGNORE INTO playerwarps_players(uuid) VALUES (?)");
			preparedStatement.setString(1, String.valueOf(uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();

			PreparedStatement playerInfo = connection.prepareStatement("SELECT * FROM playerwarps_players WHERE uuid = ?");
			playerInfo.setString(1, String.valueOf(uuid));
			ResultSet result = playerInfo.executeQuery();
			while (result.next()){
				this.name = result.getString("name");
				this.staticWarps = result.getLong("static_warps");
				// The string is checked first because JDBC getLong returns 0 for SQL NULL. Passing
				// false skips the event and the write-back, but the expiry task is still
				// scheduled.
				this.setSponsorCooldown(result.getString("sponsor_cooldown") == null ? null : result.getLong("sponsor_cooldown"), false);
				this.visitedWarps = MessageUtils.splitList(result.getString("visited_warps")).stream().filter(x -> NumberUtils.toLong(x, -1) != -1).map(Long::parseLong).collect(Collectors.toList());
				this.favouriteWarps = MessageUtils.splitList(result.getString("favourite_warps")).stream().filter(x -> NumberUtils.toLong(x, -1) != -1).map(Long::parseLong).collect(Collectors.toList());
				if (result.getString("messages") != null) {
					// Messages are stored joined by newlines, the same form updateMessage writes.
					this.messages = new ArrayList<>(Arrays.asList(result.getString("messages").split("\n")));
				}
			}
			playerInfo.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A row with no name, such as one inserted just above, takes the server's name for the
		// UUID.
		if (this.name == null) {
			this.name = this.getOfflinePlayer().getName();
		}
		// Built last, once every field above has been loaded.
		this.guiPlayer = new GUIPlayer(this);
	}

	@Override
	public UUID getUUID() {
		return this.uuid;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Player getPlayer() {
		// Bukkit returns null here while the player is offline.
		return Bukkit.getPlayer(this.uuid);
	}

	@Override
	public OfflinePlayer getOfflinePlayer() {
		return Bukkit.getOfflinePlayer(this.uuid);
	}

	@Override
	public List<Warp> getWarps(boolean update) {
		// While cached, the same list is returned whatever update is, so the flag only matters on
		// a miss.
		if (this.warpsCache != null) {
			return this.warpsCache;
		}

		// Clears the cache one second later at 20 ticks per second, so changes to warps show up on
		// the next miss.
		Bukkit.getScheduler().runTaskLater(this.database.getPlugin(), () -> this.warpsCache = null, 20L);
		return this.warpsCache = this.database.getPlayerWarps(update).stream().filter(warp -> warp.getWarpPlayer() != null && warp.getUUID().equals(this.uuid)).collect(Collectors.toList());
	}

	@Override
	public long getUsedWarps() {
		// Goes through getWarps, so the count may come from the cached list.
		return this.getWarps(true).size();
	}

	@Override
	public long getMaximumWarps() {
		Player player = this.getPlayer();
		// && binds tighter than ||, so an online player is unlimited with pw.* or pw.limit.*, or
		// as op or "*" holder only when settings.pwarp-limit-op is false.
		if (player != null && (!ConfigUtils.getConfig().getBoolean("settings.pwarp-limit-op") && (player.isOp() || player.hasPermission("*")) || player.hasPermission("pw.*") || player.hasPermission("pw.limit.*"))) {
			return Long.MAX_VALUE;
		}

		if (player != null) {
			// Recalculated so permission changes made since the last check are counted.
			player.recalculatePermissions();;
		}

		List<Long> limits = new ArrayList<>();
		// An offline player has no permissions to scan, so the limit falls back to static warps
		// alone.
		for (PermissionAttachmentInfo perm : player == null ? Collections.<PermissionAttachmentInfo>emptyList() : player.getEffectivePermissions()) {
			MessageUtils.debug("Found permission: " + perm.getPermission(), LogLevel.MAJOR);
			if (!perm.getPermission().startsWith("pw.limit.")) {
				continue;
			}
			MessageUtils.debug("Found permission: " + perm.getPermission());
			// For "pw.limit.5" the split gives ["", "5"], so str[1] holds the number; suffixes
			// with non-digits, such as "pw.limit.vip", are skipped.
			String[] str = perm.getPermission().split("pw.limit.");
			if (str.length > 1) {
				if (NumberUtils.isDigits(str[1])) {
					limits.add(Long.parseLong(str[1]));
				}
			}
		}
		// The highest limit wins: pw.limit.3 and pw.limit.10 with 2 static warps gives 10 + 2 =
		// 12.
		long maximum = limits.isEmpty() ? 0 : Collections.max(limits);
		if (maximum < 0) {
			maximum = 0;
		}
		return Math.min(maximum + this.staticWarps, Long.MAX_VALUE);
	}
	
	@Override
	public String getPrettyMaximumWarps() {
		long max = this.getMaximumWarps();
		String maxS = MessageUtils.formatNumber(max);
		// Only the unlimited case shows the friendly text, with %amount% replaced by the formatted
		// number.
		if (max == Long.MAX_VALUE) return ConfigUtils.getString(ConfigUtils.getLang(), "lang.friendly-max-warps").replace("%amount%", maxS);
		return maxS;
	}

	@Override
	public long getStaticWarps() {
		return this.staticWarps;
	}

	/**
	 * Read from the database on every call, with nothing cached. No row, a NULL column or an error
	 * all yield the current time.
	 */
	@Override
	public long getLastPlayed() {
		try {
			Connection connection = this.database.getConnection();
			try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT last_played FROM playerwarps_players WHERE uuid = ?")) {
				preparedStatement.setString(1, String.valueOf(this.uuid));
				ResultSet result = preparedStatement.executeQuery();
				if (result.next()) {
					String lastPlayed = result.getString("last_played");
					if (lastPlayed != null) {
						return Long.parseLong(lastPlayed);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return System.currentTimeMillis();
	}

	@Override
	public void setLastPlayed(Long lastPlayed) {
		WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.LAST_PLAYED_UPDATE);
		Bukkit.getPluginManager().callEvent(event);

		// A cancelled event leaves the stored value untouched; a null argument clears the column.
		if (event.isCancelled()) return;

		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET last_played = ? WHERE uuid = ?");
			preparedStatement.setString(1, lastPlayed == null ? null : String.valueOf(lastPlayed));
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The warp is stored by name and resolved through getPlayerWarp; no row or an error gives
	 * null.
	 */
	@Override
	public Warp getPendingWarp() {
		try {
			Connection connection = this.database.getConnection();
			try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT pending_warp FROM playerwarps_players WHERE uuid = ?")) {
				preparedStatement.setString(1, String.valueOf(this.uuid));
				ResultSet resultSet = preparedStatement.executeQuery();
				if (!resultSet.next())
					return null;

				return this.database.getPlayerWarp(resultSet.getString("pending_warp"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void setPendingWarp(Warp warp) {
		WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.PENDING_WARP_UPDATE);
		Bukkit.getPluginManager().callEvent(event);

		if (event.isCancelled()) return;

		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET pending_warp = ? WHERE uuid = ?");
			// Stores the warp's name, or NULL to clear it.
			preparedStatement.setString(1, warp == null ? null : warp.getWarpName());
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Long getSponsorCooldown() {
		return this.sponsorCooldown;
	}

	@Override
	public void setSponsorCooldown(Long sponsorCooldown, boolean update) {
		if (update) {
			WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.SPONSOR_COOLDOWN_UPDATE);
			Bukkit.getPluginManager().callEvent(event);

			// Cancellation returns before the field changes, so no new expiry task is scheduled
			// either.
			if (event.isCancelled()) return;
		}
		this.sponsorCooldown = sponsorCooldown;
		if (sponsorCooldown != null) {
			// The task runs at the cooldown time and clears it through the update path, which
			// fires an event and writes NULL. Setting 1000 and later 2000 leaves the first task
			// seeing 2000 ≠ 1000, so it does nothing.
			TaskScheduler.schedule(() -> {
				if (!this.database.equals(WarpManager.getInstance())) return;//make sure this isn't an old database instance.
				if (!sponsorCooldown.equals(this.sponsorCooldown)) return;
				this.setSponsorCooldown(null, true);
			}, new Date(this.sponsorCooldown));
		}
		if (!update) return;
		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET sponsor_cooldown = ? WHERE uuid = ?");
			preparedStatement.setString(1, sponsorCooldown == null ? null : sponsorCooldown.toString());
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public List<Warp> getVisitedWarps() {
		// IDs whose warp no longer exists are left out of the result but stay in the stored list
		// until the next set.
		return this.visitedWarps.stream().map(this.database::getWarpById).filter(Objects::nonNull).collect(Collectors.toList());
	}

	@Override
	public void setVisitedWarps(List<Warp> warps) {
		WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.VISITED_WARPS_UPDATE);
		Bukkit.getPluginManager().callEvent(event);

		if (event.isCancelled()) return;

		// Replaces the whole list; it is stored as IDs joined by ", ", and an empty list as NULL.
		this.visitedWarps = warps.stream().map(Warp::getID).collect(Collectors.toList());
		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET visited_warps = ? WHERE uuid = ?");
			preparedStatement.setString(1, this.visitedWarps.isEmpty() ? null : this.visitedWarps.stream().map(String::valueOf).collect(Collectors.joining(", ")));
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public List<Warp> getFavouriteWarps() {
		// Resolved the same way as visited warps: missing warps are skipped, not removed.
		return this.favouriteWarps.stream().map(this.database::getWarpById).filter(Objects::nonNull).collect(Collectors.toList());
	}

	@Override
	public void setFavouriteWarps(List<Warp> warps) {
		WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.FAVOURITE_WARPS_UPDATE);
		Bukkit.getPluginManager().callEvent(event);

		if (event.isCancelled()) return;

		// Same storage rules as visited warps: a ", "-joined ID string, or NULL when empty.
		this.favouriteWarps = warps.stream().map(Warp::getID).collect(Collectors.toList());
		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET favourite_warps = ? WHERE uuid = ?");
			preparedStatement.setString(1, this.favouriteWarps.isEmpty() ? null : this.favouriteWarps.stream().map(String::valueOf).collect(Collectors.joining(", ")));
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public List<String> getMessages() {
		return this.messages == null ? Collections.emptyList() : this.messages;
	}

	@Override
	public void manageMessage(String msg, boolean add) {
		this.updateMessage(msg, null, add);
	}
	
	public void updateMessage(String msg, MessageFormatter formatter, boolean add) {
		// When messages is non-null this is the field itself, so the add or remove below changes
		// it in place even if a later return is taken.
		List<String> messages = this.messages == null ? new ArrayList<>() : this.messages;
		if (formatter != null) {
			// Formatting happens before removal too, so a removal matches the formatted text.
			msg = formatter.format(msg);
		}

		if (add) {
			Player player = this.getPlayer();
			// An online player gets the message at once and nothing is stored.
			if (player != null) {
				MessageUtils.sendMessage(player, msg);
				return;
			}
			messages.add(msg);
		} else {
			// List.remove(Object) drops only the first equal entry.
			messages.remove(msg);
		}

		if (!ConfigUtils.getConfig().getBoolean("settings.offline-message-pending")) {
			return;
		}

		// An empty list becomes null so the column is cleared instead of holding an empty string.
		if (messages.isEmpty()) messages = null;
		WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.MESSAGE_UPDATE);
		Bukkit.getPluginManager().callEvent(event);

		if (event.isCancelled()) return;
		this.messages = messages;

		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET messages = ? WHERE uuid = ?");
			preparedStatement.setString(1, this.messages == null ? null : String.join("\n", this.messages));
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}

	@Override
	public WGUIPlayer getGUIPlayer() {
		return this.guiPlayer;
	}

	@Override
	public void refreshName() {
		// Fires no event; writes the server's current name for the UUID.
		this.name = this.getOfflinePlayer().getName();
		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET name = ? WHERE uuid = ?");
			preparedStatement.setString(1, this.name);
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void purgeLimit() {
		if (!ConfigUtils.getConfig().getBoolean("settings.remove.limit-purge.enabled"))return;
		// Copied so removals do not alter the cached list. The limit is re-read on each pass, and
		// warps come off the end: 5 warps with a limit of 3 lose the last two in database order.
		List<Warp> warps = new ArrayList<>(this.getWarps(true));
		MessageUtils.debug("Removing warp due to limit purge");
		while (warps.size() > this.getMaximumWarps()) {
			warps.remove(warps.size() - 1).removeWarp(false, Bukkit.getConsoleSender());
		}
	}

	@Override
	public void setStaticWarps(long staticWarps) {
		// Negative counts are ignored silently, before any event fires.
		if (staticWarps < 0) return;
		WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.STATIC_WARPS_UPDATE);
		Bukkit.getPluginManager().callEvent(event);

		if (event.isCancelled()) return;

		this.staticWarps = staticWarps;
		try {
			Connection connection = this.database.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_players SET static_warps = ? WHERE uuid = ?");
			preparedStatement.setLong(1, this.staticWarps);
			preparedStatement.setString(2, String.valueOf(this.uuid));
			preparedStatement.executeUpdate();
			preparedStatement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public double getSetPrice() {
		// Precedence: explicit override, then the default when Vault economy, permissions or group
		// support is missing, then the first config group the player is in, then the default.
		if (this.setPrice != -1) {
			return this.setPrice;
		}

		double cost = ConfigUtils.getConfig().getDouble("settings.set.economy.set-price");
		if (!VaultHook.hasEconomy() || !VaultHook.hasPermission() || !VaultHook.permission.hasGroupSupport()) {
			return cost;
		}
		try {
			// Groups are tried in config key order and the first match wins. Membership is checked
			// by name with a null world, and any error, such as a missing section, gives the
			// default.
			return ConfigUtils.getConfig().getConfigurationSection("settings.set.economy.set-ranks-price").getKeys(false).stream()
					.filter(group -> VaultHook.permission.playerInGroup((String) null, this.name, group))
					.findFirst().map(group -> ConfigUtils.getConfig().getDouble("settings.set.economy.set-ranks-price." + group)).orElse(cost);
		} catch (Exception ex) {
			return cost;
		}
	}

	@Override
	public void setSetPrice(double price) {
		this.setPrice = price;
	}

	@Override
	public double getMaxWarpCostPrice() {
		// Same group lookup as getSetPrice under max-ranks-cost, but with no per-player override.
		double cost = ConfigUtils.getConfig().getDouble("settings.teleport.economy.max-cost");
		if (!VaultHook.hasEconomy() || !VaultHook.hasPermission() || !VaultHook.permission.hasGroupSupport()) {
			return cost;
		}
		try {
			return ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.max-ranks-cost").getKeys(false).stream()
					.filter(group -> VaultHook.permission.playerInGroup((String) null, this.name, group))
					.findFirst().map(group -> ConfigUtils.getConfig().getDouble("settings.teleport.economy.max-ranks-cost." + group)).orElse(cost);
		} catch (Exception ex) {
			return cost;
		}
	}
	
	@Override
	public double getMinWarpCostPrice() {
		// Same group lookup under min-ranks-cost, falling back to
		// settings.teleport.economy.min-cost.
		double cost = ConfigUtils.getConfig().getDouble("settings.teleport.economy.min-cost");
		if (!VaultHook.hasEconomy() || !VaultHook.hasPermission() || !VaultHook.permission.hasGroupSupport()) {
			return cost;
		}
		try {
			return ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.min-ranks-cost").getKeys(false).stream()
					.filter(group -> VaultHook.permission.playerInGroup((String) null, this.name, group))
					.findFirst().map(group -> ConfigUtils.getConfig().getDouble("settings.teleport.economy.min-ranks-cost." + group)).orElse(cost);
		} catch (Exception ex) {
			return cost;
		}
	}
}
