/*
 * Sort orders for warp lists and the cycling between them. An order counts as visible only when
 * the settings give it a non-empty name under settings.order-name, and getNext steps to the next
 * enabled order in declaration order, wrapping back to the first.
 */
package com.obsavex.playerwarps.api.warp;

import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.utils.ConfigUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;

public enum WarpSortType {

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

	public static List<WarpSortType> getVisibleOrders(ConfigurationSection settings) {
		return Arrays.stream(WarpSortType.values()).filter(x -> !x.getName(settings).isEmpty()).collect(Collectors.toList());
	}

	public static WarpSortType getNext(WarpSortType currentOrder, ConfigurationSection settings) {
		return getNext(currentOrder, getVisibleOrders(settings).stream().map(WarpSortType::name).collect(Collectors.toList()));
	}

	public static WarpSortType getNext(WarpSortType currentOrder, List<String> names) {
		// Keeps declaration order, not the order of the names, matches names case-insensitively
		// and drops unknown names.
		List<WarpSortType> enabledOrders = Arrays.stream(WarpSortType.values()).filter(x -> names.stream().anyMatch(x.name()::equalsIgnoreCase)).collect(Collectors.toList());
		// A null current order starts from the API's default sort type.
		int currentIndex = currentOrder == null ? enabledOrders.indexOf(PlayerWarpsAPI.getInstance().getWarpSortType()) : enabledOrders.indexOf(currentOrder);
		// With enabled [ALPHABETICAL, RATES] and RATES current, 1 + 1 == 2 wraps to ALPHABETICAL;
		// an order not in the list gives -1, so an empty list returns null and a non-empty one
		// goes to its first order.
		if (currentIndex + 1 == enabledOrders.size())    return enabledOrders.isEmpty() ? null : enabledOrders.get(0);
		if (currentOrder == null)    return enabledOrders.get(currentIndex + 1);
		return enabledOrders.get(enabledOrders.indexOf(currentOrder) + 1);
	}

	public String getName(ConfigurationSection settings) {
		// Before the config is loaded every name is empty, so getVisibleOrders then returns no
		// orders.
		if (!ConfigUtils.isLoaded()) return "";
		return ConfigUtils.getMessage(settings, "settings.order-name." + name());
	}
}
