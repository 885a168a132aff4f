/*
 * Keeps each player's rating of one warp both in memory and in playerwarps_rates, and caches the
 * sum and average. The constructor loads the rows by warp id and computes both values. setWarpRate
 * updates the map, recomputes the values and replaces that player's row, then refreshes markers
 * and map addons. getRateStars renders the average as filled and empty star strings.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.warp.WRate;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ConfigUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.UUID;

public class DatabaseWarpRate extends WRate {

	private final PlayerWarp warp;
	/**
	 * Maps each player UUID to a rating. A rating of 0 removes the entry, so stored values are
	 * never 0.
	 */
	private final HashMap<UUID, Integer> rates = new HashMap<>();
	private int totalRates;
	private double rateAverage;
	private final WarpManager plugin = WarpManager.getInstance();


	public DatabaseWarpRate(PlayerWarp warp) {
		this.warp = warp;
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT * FROM playerwarps_rates WHERE warp_id = ?")) {
			statement.setLong(1, this.warp.getID());
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					rates.put(UUID.fromString(result.getString("uuid")), result.getInt("rate"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rates.values().forEach(x -> totalRates += x);
		int size = rates.size();
		// The average is rounded up to one decimal. For example, ratings 4, 5 and 5 give 14 / 3 =
		// 4.666, which becomes 4.7. With no rows the average stays 0.0.
		if (totalRates != 0 && size != 0) {
			rateAverage = new BigDecimal(totalRates).divide(new BigDecimal(size), 1, RoundingMode.CEILING).doubleValue();
		}
	}

	@Override
	public double getRateAverage() {
		return rateAverage;
	}

	@Override
	public int getTotalRates() {
		return totalRates;
	}

	@Override
	public int getPlayersRatedAmount() {
		return rates.size();
	}


	@Override
	public void setWarpRate(int rate, UUID uuid) {
		// The total is rebuilt from scratch below, so it is reset first.
		totalRates = 0;
		if (rate == 0)
			rates.remove(uuid);
		if (rate != 0)
			rates.put(uuid, rate);
		rates.values().forEach(x -> totalRates += x);
		int size = rates.size();
		// When the last rating is removed, the average drops back to 0.0.
		if (totalRates == 0 && size == 0) {
			rateAverage = 0.0D;
		}
		if (totalRates != 0 && size != 0) {
			rateAverage = new BigDecimal(totalRates).divide(new BigDecimal(size), 1, RoundingMode.CEILING).doubleValue();
		}
		plugin.checkConnection();
		try {
			Connection connection = plugin.getConnection();
			// The player's row is deleted and then reinserted, so each player has at most one row.
			// A rate of 0 only deletes.
			try (PreparedStatement statement = connection.prepareStatement("DELETE FROM playerwarps_rates WHERE warp_id = ? AND uuid = ?")) {
				statement.setLong(1, warp.getID());
				statement.setString(2, String.valueOf(uuid));
				statement.executeUpdate();
			}
			if (rate != 0) {
				try (PreparedStatement statement = connection.prepareStatement("INSERT INTO playerwarps_rates(warp_id, uuid, rate) VALUES (?, ?, ?)")) {
					statement.setLong(1, warp.getID());
					statement.setString(2, String.valueOf(uuid));
					statement.setInt(3, rate);
					statement.executeUpdate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (WarpManager.databaseEnabled.get() && !plugin.getMarkerManager().markers.isEmpty()) {
			plugin.getMarkerManager().updateMarkers(warp, false);
		}
		// Map addons are updated only when the map is enabled.
		if (!plugin.mapEnabled) return;
		plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, addon -> {
			addon.updateMarker(warp);
		});
	}

	@Override
	public String getRateStars() {
		StringBuilder stars = new StringBuilder();
		int i = 0;
		// One filled star is added for each whole number below the average. For example, 4.2 gives
		// 5 filled stars.
		while (i < getRateAverage()) {
			stars.append(ConfigUtils.getMessage(ConfigUtils.getIconConfig(), "pwarp.icon.rates-stars"));
			i++;
		}
		int emptyRates = ConfigUtils.getConfig().getInt("settings.rate.max-rates");
		int j = 0;
		// Empty stars pad the count up to max-rates. With max 5 and 3 filled stars, 2 empty stars
		// follow, and none are added once the filled count reaches the max.
		while (j < emptyRates - i) {
			stars.append(ConfigUtils.getMessage(ConfigUtils.getIconConfig(), "pwarp.icon.empty-rates-stars"));
			j++;
		}
		return stars.toString();
	}
}
