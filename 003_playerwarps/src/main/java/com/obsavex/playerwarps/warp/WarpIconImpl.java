/*
 * Builds the inventory items that show a warp and fills their text placeholders with the warp's
 * live data. The custom icon is loaded from the icon column of playerwarps_warps when the object
 * is built, and setWarpIcon writes it back there. createItem chooses between the locked-warp icon
 * from the language file and the configured item. It supplies a material from the custom or
 * category icon and runs each lore line through the shared placeholderReplacer before the
 * viewer-specific placeholders are filled.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WIcon;
import com.obsavex.playerwarps.api.warp.WSponsor;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.GuiHelper;
import com.obsavex.playerwarps.gui.ItemBuilder;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemSerializer;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WarpIconImpl extends WIcon implements ItemBuilder {

    private final PlayerWarp warp;
    /**
     * Null when the warp has no stored icon or loading it failed.
     */
    private ItemStack customIcon;

    /**
     * Shared by every instance, with the warp passed on each call. Prefix, suffix and display name
     * are looked up only when the text contains their placeholder. Any exception while fetching
     * them leaves the value null, so the matching n/a message is shown instead.
     */
    private final static BiFunction<Warp, String, String> placeholderReplacer = (warp, placeholder) -> {
        String prefix = null, suffix = null, displayName = null;
        try {
            if (placeholder.contains("[prefix]")) {
                // Without a chat hook the fixed text "Chat plugin not found!" is shown. With one,
                // a warp that has no owner gets null and so shows the n/a.no-prefix message.
                prefix = EconomyHook.hasChat() ? (warp.getWarpPlayer() == null ? null : EconomyHook.chat.getPlayerPrefix((String) null, warp.getWarpPlayer().getName())) : "Chat plugin not found!";
            }
        } catch (Exception ignored) {}

        try {
            if (placeholder.contains("[suffix]")) {
                suffix = EconomyHook.hasChat() ? (warp.getWarpPlayer() == null ? null : EconomyHook.chat.getPlayerSuffix((String) null, warp.getWarpPlayer().getName())) : "Chat plugin not found!";
            }
        } catch (Exception ignored) {}

        try {
            if (placeholder.contains("[displayname]")) {
                // A warp without an owner shows the console name here.
                displayName = warp.getWarpPlayer() != null ? warp.getWarpPlayer().getPlayer().getDisplayName() : PlayerWarpsImpl.getInstance().getConsoleName();
            }
        } catch (Exception ignored) {}

        // The cost is priced for the owner, not for the viewer, and a value of zero or less shows
        // the no-warp-cost message.
        double cost = warp.getTeleportPrice(warp.getWarpPlayer());
        List<WCategory> categories = warp.getWarpCategory();
        WSponsor sponsor = warp.getSponsorWarp();

        // The plugin's own placeholders are replaced first, then PlaceholderBuilder parses the
        // rest against the owner's offline player, and the result is colourised. For a warp with
        // no categories, [category] falls back to the first registered category's name, matching
        // the catch-all in CategoryImpl.
        String replaced = ColorUtils.colorize(new PlaceholderBuilder()
                .parse(warp.getWarpPlayer() == null ? null : warp.getWarpPlayer().getOfflinePlayer(), placeholder.replace("[safe]", warp.getWarpLocation().isLocationSafe() ?
                ColorUtils.colorize(ConfigUtils.getMessage(ConfigUtils.getLang(), "pwarp.icon.warp-safe")) : ColorUtils.colorize(ConfigUtils.getMessage(ConfigUtils.getLang(), "pwarp.icon.warp-not-safe")))
                .replace("[owner]", warp.getWarpPlayer() == null ? PlayerWarpsImpl.getInstance().getConsoleName() : (warp.getWarpPlayer().getName() == null ? ConfigUtils.getMessage(ConfigUtils.getMessages(), "n/a.no-user") : warp.getWarpPlayer().getName()))
                .replace("[warp]", warp.getWarpName())
                .replace("[warp_display]", warp.getWarpDisplayName())
                .replace("[paid]", MessageSender.formatNumber(warp.getPaid().size()))
                .replace("[id]", String.valueOf(warp.getID()))
                .replace("[favourite_count]", MessageSender.formatNumber(warp.getFavoriteCount()))
                .replace("[location]", warp.getWarpLocation().toString())
                .replace("[visits]", MessageSender.formatNumber(warp.getWarpVisit().getWarpVisits()))
                .replace("[visits_purged]", MessageSender.formatNumber(warp.getWarpVisit().getPurgedWarpVisits()))
                .replace("[desc_unwrapped]", warp.getWarpDescription(true))
                .replace("[category]", categories.isEmpty() ? PlayerWarpsImpl.getInstance().getWarpCategories().get(0).getName() : categories.stream().map(WCategory::getName).collect(Collectors.joining(", ")))
                .replace("[rates]", MessageSender.formatNumber(warp.getWarpRate().getPlayersRatedAmount()))
                .replace("[rates_average]", String.valueOf(warp.getWarpRate().getRateAverage()))
                .replace("[rates_all]", MessageSender.formatNumber(warp.getWarpRate().getTotalRates()))
                .replace("[rates_stars]", warp.getWarpRate().getRateStars())
                .replace("[world]", warp.getWarpLocation().getWorld())
                .replace("[world_type]", warp.getWarpLocation().getWorldType())
                .replace("[cost]", cost <= 0 ? ConfigUtils.getMessage(ConfigUtils.getLang(), "pwarp.icon.no-warp-cost") : ConfigUtils.getMessage(ConfigUtils.getLang(), "pwarp.icon.has-warp-cost").replace("[cost]", MessageSender.formatNumber(cost)))
                .replace("[server]", warp.getWarpLocation().getWarpServer())
                .replace("[sponsortime]", sponsor == null ? ConfigUtils.getMessages().getString("n/a.no-warp") :  MessageSender.formatTime(sponsor.getTimeLeft(), false))
                .replace("[date]", MessageSender.formatDate(warp.getWarpDate(), true))
                .replace("[rent_due]", MessageSender.formatDate(warp.getWarpRent().getWarpNewRent(), false))
                .replace("[password]", (warp.getWarpPassword() == null ? ConfigUtils.getMessage(ConfigUtils.getMessages(), "n/a.no-password") : warp.getWarpPassword()))
                .replace("[locked]", ConfigUtils.getMessage(ConfigUtils.getMessages(), "lang." + (warp.isWarpLocked() ? "" : "un") + "locked-gui"))
                .replace("[has_password]", ConfigUtils.getMessage(ConfigUtils.getMessages(),"lang." + (warp.getWarpPassword() == null ? "no" : "has") + "-password-gui"))
                .replace("[prefix]", (prefix == null ? ConfigUtils.getMessage(ConfigUtils.getMessages(), "n/a.no-prefix") : prefix))
                .replace("[suffix]", (suffix == null ? ConfigUtils.getMessage(ConfigUtils.getMessages(), "n/a.no-suffix") : suffix))
                .replace("[displayname]", (displayName == null ? ConfigUtils.getMessage(ConfigUtils.getMessages(), "n/a.no-displayname") : displayName))));
        // [desc] is handled last, after colouring, and formatDescription receives the whole
        // replaced line along with the description text.
        if (replaced.contains("[desc]")) {
            return replaced.replace("[desc]", MessageSender.formatDescription(warp.getWarpDescription(true), ConfigUtils.getSettings().getConfigurationSection("settings.desc"), replaced));
        }
        return replaced;
    };

    private final PlayerWarpsImpl plugin;

    public WarpIconImpl(PlayerWarp warp) {
        this.warp = warp;
        this.plugin = PlayerWarpsImpl.getInstance();
        // Looks up the stored icon by warp id; deserialize returns an array and only its first
        // item is kept.
        try (PreparedStatement stmt = (this.plugin.getConnection().prepareStatement("SELECT icon FROM playerwarps_warps WHERE id = ?"))) {
            stmt.setLong(1, this.warp.getID());
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                customIcon = ItemSerializer.deserialize(result.getString("icon"))[0];

                // The loaded item is stored as a copy.
                if (this.customIcon != null) this.customIcon = this.customIcon.clone();
            }
        } catch (Exception e) {
            // A failed read is printed and leaves customIcon null.
            e.printStackTrace();
        }
    }

    /**
     * Same as the full form, with no lore transform and no meta consumer.
     */
    public ItemStack createItem(WPlayer player, ConfigurationSection section, GuiHelper guiHelper) {
        return this.createItem(player, section, guiHelper, null, null);
    }

    /**
     * The locked icon is used only when its section exists and is enabled, icon-changed is true
     * and the warp is locked; then only [warp] in the name is replaced and the lore goes through
     * replaceLore. Otherwise the item comes from section.
     */
    @SuppressWarnings("deprecation")
    public ItemStack createItem(WPlayer player, ConfigurationSection section, GuiHelper guiHelper, Function<List<String>, List<String>> lore, Consumer<ItemStack> metaConsumer) {
        ConfigurationSection conf = ConfigUtils.getLang().getConfigurationSection("pwarp.icon.locked.icon");
        boolean hasCustomSection = conf != null && conf.getBoolean("enabled") && ConfigUtils.getLang().getBoolean("pwarp.icon.locked.icon-changed");
        // Finds the viewer's first payment record on this warp, matched by UUID. [cost_time] shows
        // its time left, or without one the n/a.no-payer text in the viewer's language.
        WPayer existentWPayer = this.warp.getPaid().stream().filter(pay -> pay.getPayer().equals(player.getUUID())).findFirst().orElse(null);
        // These placeholders are paired with the replacements below by position, so both lists
        // must keep the same order.
        List<String> placeholders = Arrays.asList("[favourite]", "[banned]", "[cost_time]");
        List<String> replacements = Arrays.asList(
                ConfigUtils.getMessage(ConfigUtils.getLang(), "pwarp.icon.warp-" + (player.getFavouriteWarps().contains(this.warp) ? "" : "not-") + "favourite"),
                ConfigUtils.getMessage(ConfigUtils.getLang(), "pwarp.icon.player-" + (this.warp.getBanned().contains(player.getUUID()) ? "" : "not-") + "banned"),
                existentWPayer == null ? ConfigUtils.getMessage(ConfigUtils.getLang(player.getUUID()), "n/a.no-payer") : MessageSender.formatTime(existentWPayer.getTimeLeft(), false)
        );
        if (hasCustomSection && this.warp.isWarpLocked()) {
            return ItemUtils.createItem(conf, str -> str.replace("[warp]", this.warp.getWarpDisplayName()),
                    list -> this.replaceLore(list), true);
        }
        // The lore passes through the optional lore function, then replaceLore, then guiHelper
        // fills the viewer placeholders. The offline player supplier falls back to the console
        // UUID for a warp without an owner.
        return this.createConfiguredItem(section, section2 -> {
            // The custom icon wins unless the section turns show-custom-icon off, which defaults
            // to on.
            if (this.customIcon != null && section.getBoolean("show-custom-icon", true)) return this.customIcon;
            boolean inheritCategoryIcon = section.getBoolean("inherit-category-icon");
            // Only the warp's first category is considered. A warp without categories resolves to
            // the catch-all, which never lends its icon.
            WCategory category = this.warp.getWarpCategory().isEmpty() ? this.plugin.getWarpCategories().get(0) : this.warp.getWarpCategory().get(0);
            if (inheritCategoryIcon && !category.equals(this.plugin.getWarpCategories().get(0))) {
                // Only the material and durability of the category icon are copied, with an amount
                // of one.
                return new ItemStack(category.getIcon().getType(), 1, category.getIcon().getDurability());
            }
            // No material is supplied when neither the custom nor a category icon applies.
            return null;
        }, metaConsumer, list -> guiHelper.replacePlaceholderLists(this.replaceLore(lore == null ? list : lore.apply(list)), placeholders, replacements), () -> this.warp.getWarpPlayer() == null ? Bukkit.getOfflinePlayer(this.plugin.getConsoleUUID()) : this.warp.getWarpPlayer().getOfflinePlayer());
    }

    @SuppressWarnings("deprecation")
    @Override
    public ItemStack getWarpIcon() {
        // Returns a copy so callers can't change the stored icon.
        return this.customIcon == null ? null : this.customIcon.clone();
    }

    /**
     * A NoClassDefFoundError from the ItemFlag lookup is caught, and the stack then gets its meta
     * back with no flags added.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setWarpIcon(ItemStack stack) {
        // Names in hidden-attributes that are no ItemFlag constant on this server version are skipped.
        if (stack != null) {
            ItemMeta meta = stack.getItemMeta();
            try {
                for (String flagName : ConfigUtils.getSettings().getStringList("settings.icon.hidden-attributes"))
                    try { meta.addItemFlags(ItemFlag.valueOf(flagName)); } catch (IllegalArgumentException ignored) { }
            } catch (NoClassDefFoundError ignored) { }

            stack.setItemMeta(meta);
        }
        // The icon is set in memory first, so it stays set even if the database write below fails.
        this.customIcon = stack;
        try (PreparedStatement stmt = (this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET icon = ? WHERE id = ?"))) {
            // A null stack clears the column to SQL NULL. Otherwise the item is stored as a
            // one-element serialized array, the shape the constructor reads.
            stmt.setString(1, this.customIcon == null ? null : ItemSerializer.serialize(new ItemStack[]{this.customIcon}));
            stmt.setLong(2, this.warp.getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The other servers are told to reload the warp only with MySQL and a non-empty server
        // name.
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) this.plugin.getDatabase().saveWarp(this.warp, false);
    }

    /**
     * Applies the shared replacer to a single string for this warp.
     */
    public String replacePlaceholders(String text) {
        return placeholderReplacer.apply(warp, text);
    }

    /**
     * Each lore line is replaced on its own, so a placeholder split across two lines is not
     * matched.
     */
    @Override
    public List<String> replaceLore(List<String> lore) {
        return lore.stream().map(str -> placeholderReplacer.apply(
                warp, str
        )).collect(Collectors.toList());
    }
}
