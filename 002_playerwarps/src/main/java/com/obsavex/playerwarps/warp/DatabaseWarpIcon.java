/*
 * Builds the inventory-menu item for one player warp and keeps that warp's custom icon in the
 * playerwarps_warps table, keyed by warp name. The constructor loads and decodes the stored icon.
 * getMenuIcon chooses a base item, which is the stored icon, a plain skull, the category icon or a
 * configured item, and then fills in its name, lore, glow and flags. getIconLore expands lore
 * templates and splits a [desc] line into wrapped lines, and replaceLore swaps bracket
 * placeholders for warp, owner and config values. setWarpIcon adds hidden item flags, writes the
 * encoded icon back and refreshes map markers.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WIcon;
import com.obsavex.playerwarps.gui.menu.skull.SkullOwnerRegistry;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.placeholder.WarpPlaceholders;
import com.obsavex.playerwarps.integration.VaultHook;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemStackCodec;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class DatabaseWarpIcon extends WIcon {

	private final PlayerWarp warp;
	/**
	 * Holds the custom icon loaded from the database. It is null when none is stored or loading
	 * failed, and getMenuIcon then falls back to a configured default.
	 */
	private ItemStack icon;
	private final WarpManager plugin = WarpManager.getInstance();

	public DatabaseWarpIcon(PlayerWarp warp) {
		this.warp = warp;
		// The icon column is read by warp name, and each row overwrites the field, so the last
		// matching row wins. Any exception is only printed, which leaves icon null.
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("SELECT icon FROM playerwarps_warps WHERE name = ?")) {
			statement.setString(1, warp.getWarpName());
			ResultSet result = statement.executeQuery();
			while (result.next()) {
				// The decoded array may hold several stacks, but only the first is kept. It is
				// cloned before being stored.
				icon = ItemStackCodec.decode(result.getString("icon"))[0];
				if (icon != null)
					icon = icon.clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ItemStack getMenuIcon(List<String> lores, boolean glow) {
		// Uses the configured name template, which defaults to "&d[warp]" and becomes the warp
		// name through replaceLore.
		return getMenuIcon(ConfigUtils.getIconConfig().getString("pwarp.icon.name", "&d[warp]"), lores, glow);
	}

	@Override
	public ItemStack getMenuIcon(String displayName, List<String> lores, boolean glow) {
		return getMenuIcon(displayName, lores, glow, null);
	}

	@Override
	public ItemStack getMenuIcon(String displayName, List<String> lores, boolean glow, Consumer<ItemStack> method) {
		// A null name goes back through the two-argument overload, so the configured name template
		// is used instead.
		if (displayName == null)    return getMenuIcon(lores, glow);
		String config = "pwarp.icon";
		ConfigurationSection section = ConfigUtils.getIconConfig().getConfigurationSection(config);
		// Without a pwarp.icon section no item can be built, so null is returned.
		if (section == null) return null;
		List<String> greyHide = section.getStringList("item-flags");
		if(icon != null){
			MessageUtils.log(warp.getWarpName() + ": has a icon of: " + icon.getType().name());
		}
		boolean inheritCategoryIcon = section.getBoolean("inherit-category-icon");
		WCategory category = warp.getWarpCategory();
		// The base item is chosen in this order: the stored custom icon, then a plain skull when
		// "skull" is true, then a new stack with the category icon's type and durability when
		// inherit-category-icon is on and the category is not the first registered one, and
		// otherwise the item described by the section. For example, with no custom icon, skull
		// false, inherit true and the warp in the second category, the result copies that
		// category's material.
		ItemStack iconItemStack = icon != null ? getWarpIcon() : section.getBoolean("skull") ? createDefaultIcon() :
				inheritCategoryIcon && !category.equals(plugin.getCategories().get(0)) ?
				new ItemStack(category.getIcon().getType(), 1, category.getIcon().getDurability()) : createIconFromSection(section);
		// createIconFromSection returns null for an unknown material name, and a stack may have no
		// meta. Both cases are logged and give null.
		if (iconItemStack == null || iconItemStack.getItemMeta() == null) {
			MessageUtils.log("The player warp icon is null!?");
			MessageUtils.log("Warp: " + warp.getWarpName());
			MessageUtils.log("has icon: " + (icon != null));
			return null;
		}

		ItemMeta itemMeta = iconItemStack.getItemMeta();
		// getIconLore edits the passed list in place, so the caller's list ends up expanded as
		// well.
		itemMeta.setLore(MessageUtils.format(getIconLore(lores)));
		// The name is passed the full description, so a [desc] in the display name is replaced
		// with all of it.
		itemMeta.setDisplayName(replaceLore(displayName, warp.getWarpDescription(true)));

		if (glow) {
			// An Unbreaking enchant hidden by HIDE_ENCHANTS gives the glint without visible
			// enchant text. If the ItemFlag class is absent at runtime, only the hiding is
			// skipped.
			itemMeta.addEnchant(Enchantment.DURABILITY, 1, true);
			try {
				itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			} catch (NoClassDefFoundError ignored) {}
		}
		try {
			// Each item-flags entry is looked up by its exact ItemFlag constant name.
			greyHide.forEach(x -> itemMeta.addItemFlags(ItemFlag.valueOf(x)));
		} catch (NoClassDefFoundError ignored) {}
		ItemUtils.applyMeta(itemMeta);
		iconItemStack.setItemMeta(itemMeta);
		// applyWarpInfo returns the stack that is used from here on, so it must run after the meta
		// has been set.
		iconItemStack = ItemUtils.applyWarpInfo(iconItemStack, null, warp.getWarpName());
		// The optional callback gets the finished stack before any skull owner is registered.
		if (method != null) {
			method.accept(iconItemStack);
		}
		// Only the default skull (no custom icon and "skull" on) gets an owner entry, keyed by the
		// stack's hashCode. A warp without an owning player uses the configured console UUID and a
		// null name.
		if (itemMeta instanceof SkullMeta && icon == null && section.getBoolean("skull")) {
			SkullOwnerRegistry.owners.put(iconItemStack.hashCode(), new SkullOwnerRegistry.SkullOwner(warp.getWarpPlayer() == null ?
					UUID.fromString(ConfigUtils.getLangConfig().getString("lang.console-uuid" , "f78a4d8d-d51b-4b39-98a3-230f2de0c670")) :
					warp.getWarpPlayer().getUUID(), warp.getWarpPlayer() == null ? null : warp.getWarpPlayer().getName()));
		}
		return iconItemStack;
	}

	@Override
	public List<String> getIconLore(List<String> lores) {
		// The given list is changed in place and returned. Inserted description lines pass through
		// replaceLore once and are then skipped by this loop.
		for (int i = 0; i < lores.size(); i++) {
			// Each line is colorized before the check. A line without [desc] only has its
			// placeholders replaced.
			String line = ColorUtils.colorize(lores.get(i));
			if (!line.contains("[desc]")) {
				lores.set(i, replaceLore(line, null));
				continue;
			}
			List<String> description = new ArrayList<>();
			// Each newline-separated paragraph is wrapped to characters-per-line. Its first
			// wrapped line is kept bare and every later one gets the split prefix. For example, at
			// width 10, "hello big world" becomes "hello big" and prefix + "world".
			for (String s : warp.getWarpDescription(true).split("\n")) {
				int maxLength = ConfigUtils.getConfig().getInt("settings.desc.characters-per-line");
				String temp = WordUtils.wrap(s, maxLength, "\n", ConfigUtils.getConfig().getBoolean("settings.desc.wrap-long-words"));
				String prefix = ConfigUtils.getMessage(ConfigUtils.getConfig(), "settings.desc.split-prefix");
				String[] ss = temp.split("\n");
				// the first wrapped line is added as is, the following ones get the split prefix
				List<String> strings = IntStream.range(0, ss.length).filter(in -> {
					if (in != 0) return true;
					description.add(ss[in]);
					return false;
				}).mapToObj(in -> ss[in]).map(x -> prefix + x).collect(Collectors.toList());
				description.addAll(strings);
			}
			// The first description line replaces [desc] inside the template line. The remaining
			// lines are inserted directly below it.
			lores.set(i, replaceLore(line, description.get(0)));
			// Each inserted line starts with the template line's last color and then the previous
			// description line's last color. The carried color wins, so text keeps its color
			// across wrapped lines.
			String lastColorCode = ChatColor.getLastColors(description.get(0));
			description.remove(0);
			int add = i + 1;
			for (String desc : description) {
				desc = lastColorCode + desc;
				lores.add(add, replaceLore(ColorUtils.colorize(ChatColor.getLastColors(line) + desc), null));
				lastColorCode = ChatColor.getLastColors(desc);
				add++;
			}
			// The index jumps to the last inserted line, which is why the for loop never rescans
			// inserted lines.
			i = add - 1;
		}
		if (ConfigUtils.getConfig().getBoolean("settings.empty-line-removed")) {
			// Drops lines that are blank once colors are stripped, including blank template lines.
			lores.removeIf(x -> ChatColor.stripColor(x).isEmpty());
		}
		return lores;
	}

	@Override
	public String replaceLore(String line, String desc) {
		// [desc] is replaced first, so placeholders written inside the description are also
		// replaced below.
		if (desc != null) {
			line = line.replace("[desc]", desc);
		}
		String prefix = null;
		String suffix = null;
		String displayname = null;
		try {
			// Prefix, suffix and display name are fetched only when the line uses them. Any
			// exception leaves the value null, which later maps to the n/a message. Without a
			// Vault chat provider the literal "Chat plugin not found!" is used.
			if (line.contains("[prefix]")) {
				prefix = VaultHook.hasChat() ? warp.getWarpPlayer() == null ? null : VaultHook.chat.getPlayerPrefix((String) null, warp.getWarpPlayer().getName()) : "Chat plugin not found!";
			}
		} catch (Exception ignored) {
		}
		try {
			if (line.contains("[suffix]")) {
				suffix = VaultHook.hasChat() ? warp.getWarpPlayer() == null ? null : VaultHook.chat.getPlayerSuffix((String) null, warp.getWarpPlayer().getName()) : "Chat plugin not found!";
			}
		} catch (Exception ignored) {
		}
		try {
			if (line.contains("[displayname]")) {
				// A warp with no owning player shows the console name.
				displayname = warp.getWarpPlayer() != null ? this.warp.getWarpPlayer().getPlayer().getDisplayName() : plugin.getConsoleName();
			}
		} catch (Exception ignored) {
		}
		double cost = warp.getTeleportPrice(warp.getWarpPlayer());
		WCategory category = warp.getWarpCategory();
		// The replacements run in order on the line, and the result then goes through
		// WarpPlaceholders with the owner's offline player, or null for a console warp. [visits]
		// and [rates] do not match their suffixed variants because the closing bracket differs.
		line = new WarpPlaceholders().replacePlaceholders(warp.getWarpPlayer() == null ? null : warp.getWarpPlayer().getOfflinePlayer(),
				line.replace("[safe]", this.warp.getWarpLocation().isLocationSafe() ? ColorUtils.colorize(ConfigUtils.getMessage(ConfigUtils.getIconConfig(), "pwarp.icon.warp-safe")) : ColorUtils.colorize(ConfigUtils.getMessage(ConfigUtils.getIconConfig(), "pwarp.icon.warp-not-safe")))
				.replace("[owner]", this.warp.getWarpPlayer() == null ? WarpManager.getInstance().getConsoleName() :
						this.warp.getWarpPlayer().getName() == null ? ConfigUtils.getMessage(ConfigUtils.getLangConfig(), "n/a.no-user") : this.warp.getWarpPlayer().getName())
				.replace("[warp]", warp.getWarpName())
				.replace("[location]", warp.getWarpLocation().toString())
				.replace("[visits]", MessageUtils.format(this.warp.getWarpVisit().getWarpVisits()))
				.replace("[visits_purged]", MessageUtils.format(this.warp.getWarpVisit().getPurgedWarpVisits()))
				.replace("[category]", category.getName())
				.replace("[rates]", MessageUtils.format(this.warp.getWarpRate().getPlayersRatedAmount()))
				.replace("[rates_average]", String.valueOf(this.warp.getWarpRate().getRateAverage()))
				.replace("[rates_all]", MessageUtils.format(this.warp.getWarpRate().getTotalRates()))
				.replace("[rates_stars]", this.warp.getWarpRate().getRateStars())
				.replace("[world]", warp.getWarpLocation().getWorld())
				.replace("[world_type]", warp.getWarpLocation().getWorldType())
				.replace("[cost]", cost <= 0.00 ? ConfigUtils.getMessage(ConfigUtils.getIconConfig(), "pwarp.icon.no-warp-cost") : ConfigUtils.getMessage(ConfigUtils.getIconConfig(), "pwarp.icon.has-warp-cost").replace("[cost]", MessageUtils.format(cost)))
				.replace("[server]", warp.getWarpServer())
				.replace("[date]", MessageUtils.format(warp.getWarpDate(), true))
				.replace("[rent_due]", MessageUtils.format(warp.getWarpRent().getWarpNewRent(), false))
				.replace("[password]", warp.getWarpPassword() == null ? ConfigUtils.getMessage(ConfigUtils.getLangConfig(), "n/a.no-password") : warp.getWarpPassword())
				.replace("[locked]", ConfigUtils.getMessage(ConfigUtils.getLangConfig(), "lang." + (!warp.isWarpLocked() ? "un" : "") + "locked-gui"))
				.replace("[prefix]", prefix == null ? ConfigUtils.getMessage(ConfigUtils.getLangConfig(), "n/a.no-prefix") : prefix)
				.replace("[suffix]", suffix == null ? ConfigUtils.getMessage(ConfigUtils.getLangConfig(), "n/a.no-suffix") : suffix)
				.replace("[displayname]", displayname == null ? ConfigUtils.getMessage(ConfigUtils.getLangConfig(), "n/a.no-displayname") : displayname));

		return ColorUtils.colorize(line);
	}


	@Override
	protected ItemStack createIconFromSection(ConfigurationSection section) {
		// Material.getMaterial needs the exact enum name and returns null otherwise. data is used
		// as the durability.
		String texture = section.getString("texture");
		String mat = section.getString("material");
		String owner = section.getString("owner");
		int data = section.getInt("data");
		Material material = Material.getMaterial(mat);
		if (material == null) return null;
		ItemStack item = new ItemStack(material, 1, (short) data);
		// A skull material with an owner or texture set is swapped for a fresh skull whose meta
		// comes from createSkullMeta using this section.
		if (item.getType() == ItemUtils.getSkullMaterial() && (owner != null || texture != null)) {
			ItemStack skull = createDefaultIcon();
			skull.setItemMeta(ItemUtils.createSkullMeta(skull, section));
			item = skull;
		}
		return item;
	}

	@Override
	protected ItemStack createDefaultIcon() {
		return new ItemStack(ItemUtils.getSkullMaterial(), 1, (short) 3);
	}

	@Override
	public ItemStack getWarpIcon() {
		// Returns a clone, so callers cannot change the stored icon. It expects icon to be
		// non-null, and getMenuIcon only calls it in that case.
		return icon.clone();
	}

	@Override
	public void setWarpIcon(ItemStack icon) {
		if (icon != null) {
			ItemMeta meta = icon.getItemMeta();
			try {
				// Hidden attributes from settings.icon.hidden-attributes are added to the icon
				// before it is stored and saved.
				List<String> greyHide = ConfigUtils.getConfig().getStringList("settings.icon.hidden-attributes");
				for (String s : greyHide) {
					meta.addItemFlags(ItemFlag.valueOf(s));
				}
			} catch (NoClassDefFoundError ignored) {
			}
			icon.setItemMeta(meta);
		}
		this.icon = icon;
		try (PreparedStatement statement = plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET icon = ? WHERE name = ?")) {
			// A null icon is stored as SQL NULL, so the warp falls back to the configured default
			// the next time it is loaded.
			statement.setString(1, this.icon == null ? null : ItemStackCodec.encode(new ItemStack[]{this.icon}));
			statement.setString(2, warp.getWarpName());
			statement.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Markers are refreshed only when the database is enabled and markers exist.
		if (WarpManager.databaseEnabled.get() && !plugin.getMarkerManager().markers.isEmpty()) {
			plugin.getMarkerManager().updateMarkers(warp, false);
		}
	}
}
