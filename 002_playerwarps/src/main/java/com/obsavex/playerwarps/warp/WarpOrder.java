package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.utils.ConfigUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum WarpOrder {

	ALPHABETICAL,
	HIGHEST_VISITS,
	LOWEST_VISITS,
	OLDEST_DATE,
	NEWEST_DATE,
	RATES,
	RATES_AVERAGE,
	PURGED_HIGHEST_VISITS,
	PURGED_LOWEST_VISITS,
	RANDOM;

	/**
	 * Orders whose configured name is empty are hidden. Before the config loads every name is
	 * empty, so the list is empty.
	 */
	public static List<WarpOrder> getVisibleOrders() {
		return Arrays.stream(WarpOrder.values()).filter(x -> !x.getDisplayName().isEmpty()).collect(Collectors.toList());
	}

	/**
	 * A null order means the manager's current order. The last visible order wraps to the first.
	 * An order not in the list gives index -1, so the first visible order is returned, or null
	 * when none are visible.
	 */
	public static WarpOrder getNextOrder(WarpOrder currentOrder) {
		List<WarpOrder> enabledOrders = getVisibleOrders();
		int currentIndex = currentOrder == null ? enabledOrders.indexOf(WarpManager.getInstance().getCurrentOrder()) : enabledOrders.indexOf(currentOrder);
		if (currentIndex + 1 == enabledOrders.size())    return enabledOrders.isEmpty() ? null : enabledOrders.get(0);
		if (currentOrder == null)    return enabledOrders.get(currentIndex + 1);
		return enabledOrders.get(enabledOrders.indexOf(currentOrder) + 1);
	}

	public String getDisplayName() {
		if (!ConfigUtils.isLoaded()) return "";
		return ConfigUtils.getMessage(ConfigUtils.getConfig(), "settings.order-name." + name());
	}
}
