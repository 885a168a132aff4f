/*
 * Keeps one warp's state in memory, loaded from its row in playerwarps_warps by id, and writes
 * each change straight back. The constructor reads the row and counts favourites from
 * playerwarps_players, then builds the rate, icon, rent and visit helpers from the finished
 * object. Each setter updates its column and, when MySQL is on with a server name, calls the
 * database layer's saveWarp. Many setters then refresh WMapAddon markers, but only once the plugin
 * has loaded. getTeleportPrice, purge and removeWarp combine this state with config to price
 * teleports, run cleanup commands and delete the warp.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.events.PlayerWarpRemoveEvent;
import com.obsavex.playerwarps.api.events.update.WarpCategoryUpdateEvent;
import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WIcon;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.WRate;
import com.obsavex.playerwarps.api.warp.WRent;
import com.obsavex.playerwarps.api.warp.WSponsor;
import com.obsavex.playerwarps.api.warp.WVisit;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.menu.VisitedWarpsMenu;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.listeners.block.sign.SignSettings;
import com.obsavex.playerwarps.player.WarpPayment;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PlayerWarp extends Warp {

    /**
     * Database key. The constructor, setWarpDate, setWarpName and the rates deletion in removeWarp
     * find rows by this value.
     */
    private final long id;
    /**
     * Raw stored name, which may hold colour codes and the plugin's display-space text.
     * getWarpName strips the colours and getWarpDisplayName swaps the display space for a real
     * space.
     */
    private String name;
    /**
     * Owner's UUID, or null for a warp with no owner. getWarpPlayer, isWarpOwner and purge all
     * branch on null.
     */
    private UUID uuid;
    private String description;
    private WLocation location;
    private WRate rate;
    /**
     * Categories resolved by name at load. Names with no matching category are dropped, not kept
     * as text.
     */
    private List<WCategory> categories;
    private WIcon icon;
    private WRent rent;
    private WVisit visit;

    /**
     * Creation time in epoch milliseconds, and -1 until a row is read. The remove-days check in
     * purge ends the method when this is zero or less.
     */
    private long date = -1;
    private WarpType type;
    /**
     * Fixed teleport price, or null for none. When it is set, getTeleportPrice uses it and ignores
     * category and rank prices.
     */
    private Double cost;
    /**
     * Cached rank-based price for the player in teleportPriceFor. It is cleared 60 ticks after
     * each computation that reaches the rank lookup.
     */
    private Double teleportPrice;
    private UUID teleportPriceFor;
    /**
     * Payments are filled at load only when settings.teleport.economy.pay-once is true. Otherwise
     * the list starts empty even if the column has data.
     */
    private List<WPayer> paid = new ArrayList<>();
    private List<UUID> banned;
    private List<UUID> whitelisted;
    private boolean whitelistEnabled;
    /**
     * True when the locked column holds any non-null value. setWarpLocked writes "true" or null to
     * match.
     */
    private boolean locked;
    private String password;
    private WSponsor sponsor;
    /**
     * Read from random_sort at load. setRandomSort changes only this field and writes nothing to
     * the database.
     */
    private long randomSort;
    /**
     * Counted once in the constructor, then kept current through updateFavoriteCount.
     */
    private int favoriteCount;
    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();

    /**
     * Reads every column of the row for this id into the fields. Any exception is caught and
     * printed, and fields after the failing column keep their defaults. If no row loads, location
     * stays null and the constructor returns before building helpers, so the helper getters return
     * null.
     */
    public PlayerWarp(long id) {
        this.categories = new ArrayList<>();
        this.id = id;
        // The date column may hold text in this pattern or a plain number. Parsing the text is
        // tried first, and a failure falls back to a numeric read.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm:ss");
        List<String> rateList = new ArrayList<>();
        try {
            Connection connection = this.plugin.getConnection();
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM playerwarps_warps WHERE id = ?");
            statement.setLong(1, this.id);
            ResultSet rs = statement.executeQuery();
            // Each matching row overwrites the fields, so with several rows the last one wins.
            // With no rows nothing is assigned.
            while (rs.next()) {
                this.name = rs.getString("name");
                // A null uuid column gives a warp with no owner, not an exception from
                // UUID.fromString.
                this.uuid = rs.getString("uuid") == null ? null :
                UUID.fromString(rs.getString("uuid"));
                this.description = rs.getString("description");
                // The category column is split into names and each is resolved through the plugin.
                // Nulls are filtered out, so unknown names leave the list shorter.
                MessageSender.splitList(rs.getString("category")).stream()
                .map(this.plugin::getWarpCategory).filter(Objects::nonNull)
                .forEach(category -> this.categories.add(category));
                // The server column is read only in MySQL mode. Otherwise the location gets a null
                // server.
                this.location = new WarpLocation(this, PlayerWarpsImpl.mysqlEnabled.get() ? rs.getString("server") : null,
                        rs.getString("world"), rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"),
                        rs.getFloat("yaw"), rs.getFloat("pitch"));
                try {
                    // A text date is parsed and saved back as milliseconds through setWarpDate.
                    // That converts the column to a number and also runs the MySQL save. A numeric
                    // value fails to parse and lands in the catch.
                    this.setWarpDate(simpleDateFormat.parse(rs.getString("date")).getTime());
                } catch (Throwable ignored) {
                    this.date = rs.getLong("date");
                }
                // WarpType.valueOf throws on unknown text. That jumps to the outer catch and
                // leaves every field read after it unset.
                this.type = WarpType.valueOf(rs.getString("type"));
                this.locked = rs.getString("locked") != null;
                this.password = rs.getString("password");
                String cost = rs.getString("cost");
                // Cost is kept as text in the table, so a null column means no fixed cost.
                // Non-null text is parsed into a Double.
                this.cost = cost == null ? null : Double.parseDouble(cost);
                if (ConfigUtils.getConfig().getBoolean("settings.teleport.economy.pay-once")) {
                    if (rs.getString("paid") != null) {
                        // Each comma-separated entry, written by setPaid as payer:time, becomes
                        // one WarpPayment bound to this warp.
                        Arrays.stream(rs.getString("paid").split(",")).forEach(s -> this.paid.add(new WarpPayment(s, this)));
                    }
                }
                // A null or empty column gives an empty list through splitList. A malformed UUID
                // entry throws and ends loading at this point.
                this.banned = MessageSender.splitList(rs.getString("banned")).stream().map(UUID::fromString).collect(Collectors.toList());
                this.whitelisted = MessageSender.splitList(rs.getString("whitelisted")).stream().map(UUID::fromString).collect(Collectors.toList());
                this.whitelistEnabled = rs.getBoolean("whitelist_enabled");
                // Sponsor text is parsed by SponsorWarpImpl. setSponsorWarp stores it as
                // username,time,systemTime.
                this.sponsor = rs.getString("sponsor") == null ? null : new SponsorWarpImpl(rs.getString("sponsor"), this);
                this.randomSort = rs.getLong("random_sort");
                // Kept outside the loop so WarpRateImpl can receive the earned rewards after the
                // fields are set.
                rateList = MessageSender.splitList(rs.getString("earned_rate_rewards"));
            }
            rs.close();
            statement.close();
            // The favourite count comes from players whose favourite_warps list holds this id.
            // updateFavoriteCount keeps it in step afterwards.
            PreparedStatement s = connection.prepareStatement("SELECT favourite_warps FROM playerwarps_players WHERE favourite_warps LIKE ?");
            s.setString(1, "%" + this.id + "%");
            ResultSet query = s.executeQuery();
            while (query.next()) {
                // Adds one per player whose split favourite list contains this id exactly.
                if (MessageSender.splitList(query.getString(1)).contains(String.valueOf(this.id))) this.favoriteCount++;
            }
            query.close();
            s.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (this.location == null) return; // nothing was loaded for this id
        // The helpers are built last because each takes this warp and may read fields set above.
        this.rate = new WarpRateImpl(this, rateList);
        this.icon = new WarpIconImpl(this);
        this.rent = new WarpRentImpl(this);
        this.visit = new WarpVisitImpl(this);
        // Runs after the helpers exist, on the location built from the row.
        this.location.setLocationSafe();
    }

    @Override
    public long getID() {
        return this.id;
    }

    @Override
    public String getWarpDisplayName() {
        // Colour codes are kept here, unlike getWarpName. Only the plugin's display-space text
        // becomes a real space.
        return this.name.replace(this.plugin.getDisplaySpace(), " ");
    }

    @Override
    public String getWarpName() {
        return ChatColor.stripColor(this.name);
    }

    @Override
    public UUID getUUID() {
        return this.uuid;
    }

    @Override
    public WPlayer getWarpPlayer() {
        // Null when the warp has no owner. Otherwise the plugin resolves the owner by UUID.
        return this.uuid == null ? null : this.plugin.getWarpPlayer(this.uuid);
    }

    @Override
    public boolean isWarpOwner(CommandSender sender, String permission) {
        // A sender with the permission gets true even for an unowned warp. Without it, an owned
        // warp gives true for a non-Player sender and, for a Player, only when the UUIDs match. An
        // unowned warp gives false.
        if (this.uuid != null || sender.hasPermission(permission)) {
            return sender.hasPermission(permission) || !(sender instanceof Player) || this.uuid.equals(((Player) sender).getUniqueId());
        }
        return false;
    }

    @Override
    public WLocation getWarpLocation() {
        return this.location;
    }

    @Override
    public String getWarpDescription(boolean def) {
        // With def true and no description, the placeholder message comes from the owner's
        // language, or with a null UUID when there is no owner. With def false the result may be
        // null.
        if (this.description == null && def) return ColorUtils.colorize(ConfigUtils.getMessage(ConfigUtils.getLanguage(this.uuid), "lang.errors.desc-no-desc-gui"));
        return this.description;
    }

    @Override
    public List<WCategory> getWarpCategory() {
        // Returns the live list, so changes made by callers skip the database. setWarpCategory is
        // the path that persists.
        return this.categories;
    }

    @Override
    public WRent getWarpRent() {
        return this.rent;
    }

    @Override
    public WVisit getWarpVisit() {
        return this.visit;
    }

    @Override
    public WRate getWarpRate() {
        return this.rate;
    }

    @Override
    public WIcon getWarpIcon() {
        return this.icon;
    }

    @Override
    public long getWarpDate() {
        return this.date;
    }

    @Override
    public WarpType getWarpType() {
        return this.type;
    }

    @Override
    public Double getWarpCost() {
        return this.cost;
    }

    @Override
    public List<WPayer> getPaid() {
        // Returns the live list. Only setPaid writes the payments to the table.
        return this.paid;
    }

    @Override
    public List<UUID> getBanned() {
        return this.banned;
    }

    @Override
    public List<UUID> getWhitelisted() {
        return this.whitelisted;
    }

    @Override
    public boolean isWhitelistEnabled() {
        return this.whitelistEnabled;
    }

    @Override
    public WSponsor getSponsorWarp() {
        return this.sponsor;
    }

    @Override
    public String getWarpPassword() {
        return this.password;
    }

    @Override
    public boolean isWarpLocked() {
        return this.locked;
    }

    @Override
    public long getRandomSort() {
        return this.randomSort;
    }

    @Override
    public long getFavoriteCount() {
        // The int counter is widened to long for the interface.
        return this.favoriteCount;
    }

    @Override
    public void setRandomSort(long sort) {
        // Not written to the database. The value lasts until the next load from random_sort.
        this.randomSort = sort;
    }

    @Override
    public void setWarpDate(long date) {
        // This setter matches the row by id and takes raw milliseconds. The constructor also calls
        // it while loading to rewrite parsed text dates.
        this.date = date;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET date = ? WHERE id = ?");
            statement.setLong(1, date);
            statement.setLong(2, this.id);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The database layer save runs only when MySQL is enabled and the server name is not empty.
        // Every setter below follows the same rule.
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
    }

    /**
     * Renames the warp, rewrites the name line on its sign and then updates the row by id. The
     * stored name is the value that changes here, so it cannot be used to find the row.
     */
    @Override
    public void setWarpName(String name) {
        this.name = name;
        Location location = this.location.getLocation();
        // Only sign warps whose location resolves get their sign rewritten. The block work is
        // scheduled on the main thread.
        if (this.type == WarpType.SIGN && location != null) {
            Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
                BlockState state = location.getBlock().getState();
                // The block may no longer be a sign by the time the task runs. In that case
                // nothing is written.
                if (!(state instanceof Sign)) return;
                Sign sign = (Sign) state;
                // Only the first template line that contains %warp% is rewritten. For a template
                // of four lines with %warp% on the second, index 1 is set and the other lines stay
                // as they are.
                String s = SignSettings.warpSignLines.stream().filter(str -> str.contains("%warp%")).findFirst().orElse(null);
                if (s == null) return;
                sign.setLine(SignSettings.warpSignLines.indexOf(s), SignSettings.warpSignLines.get(SignSettings.warpSignLines.indexOf(s))
                        .replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName()));
                sign.update();
            });
        }
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET name = ? WHERE id = ?");
            statement.setString(1, this.name);
            statement.setLong(2, this.id);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        // Map addons are told about the change only after the plugin has finished loading. This
        // also applies to the other setters that refresh markers.
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this));
    }

    @Override
    public void setWarpPlayer(WPlayer player) {
        // A null player clears the owner, and the column is set to null.
        this.uuid = player == null ? null : player.getUUID();
        try {
            // This update and the setters after it find the row by the current name.
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET uuid = ? WHERE name = ?");
            statement.setString(1, this.uuid == null ? null : String.valueOf(this.uuid));
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this));
    }

    @Override
    public void setWarpDescription(String description) {
        this.description = description;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET description = ? WHERE name = ?");
            statement.setString(1, description);
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this));
    }

    @Override
    public void setWarpCategory(List<WCategory> categories) {
        // The event is fired before any change. If a listener cancels it, both the field and the
        // column stay as they were.
        WarpCategoryUpdateEvent event = new WarpCategoryUpdateEvent(categories, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        this.categories = categories;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET category = ? WHERE name = ?");
            // Category names are stored joined by a comma and a space. An empty list stores an
            // empty string, not null.
            statement.setString(1, categories.stream().map(c -> c.getName()).collect(Collectors.joining(", ")));
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this));
    }

    @Override
    public double getTeleportPrice(WPlayer player) {
        // Applies the percentage cut from config, where -1 turns it off. With a cut of 10 and a
        // price of 200, the result is 200 - 10*200/100 = 180. A missing key reads as 0, which
        // leaves the price unchanged.
        Function<Double, Double> f = d -> {
            double p = ConfigUtils.getConfig().getInt("settings.teleport.economy.percentage-cut");
            return p == -1.0D ? d : d - (p * d / 100);
        };
        // A fixed cost ignores the player, the cache and the ranks, and only gets the cut.
        if (this.cost != null) {
            return f.apply(this.cost);
        }
        // The cached value for the same player already has the cut applied, so it is returned as is.
        if (this.teleportPrice != null && player != null && Objects.equals(this.teleportPriceFor, player.getUUID())) {
            return this.teleportPrice;
        }
        // The cache is reset and tagged with this player before recomputing, so a result is reused
        // only for the same UUID.
        this.teleportPrice = null;
        this.teleportPriceFor = player == null ? null : player.getUUID();
        // -1 from the categories means none of them set a price. The global teleport-price from
        // config is then used instead.
        double min = CategoryImpl.getMinTeleportPrice(this.categories);
        if (min == -1) min = ConfigUtils.getConfig().getDouble("settings.teleport.economy.teleport-price");
        // Rank prices apply only when an economy and a permission hook are present and the
        // permission provider supports groups.
        if (EconomyHook.hasEconomy() && EconomyHook.hasPermission() && EconomyHook.permission.hasGroupSupport()) {
            try {
                // Uses the first configured rank group the player belongs to, in the section's key
                // order, or min if none match. A null player or a missing section throws. The
                // Throwable is swallowed, so the cache stays null and min is used.
                this.teleportPrice = f.apply(ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.teleport-ranks-price").getKeys(false).stream()
                        .filter(s -> EconomyHook.permission.playerInGroup((String) null, player.getName(), s))
                        .findFirst().map(s -> ConfigUtils.getConfig().getDouble("settings.teleport.economy.teleport-ranks-price." + s)).orElse(min));
            } catch (Throwable ignored) { }
        }
        // Every call that reaches this point schedules a reset 60 ticks later, which is about
        // three seconds at 20 ticks per second. A repeat call soon after can reuse the cached
        // value.
        Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> this.teleportPrice = null, 60L);
        return this.teleportPrice == null ? f.apply(min) : this.teleportPrice;
    }

    @Override
    public void setWarpCost(Double cost) {
        // Null removes the fixed price and stores a null column. Otherwise the number is stored as
        // text, which the constructor parses back.
        this.cost = cost;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET cost = ? WHERE name = ?");
            statement.setString(1, this.cost == null ? null : String.valueOf(this.cost));
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this));
    }

    @Override
    public void setPaid(List<WPayer> paid) {
        // Two payers, A at time 1 and B at time 2, give "A:1,B:2," and then the trailing comma is
        // cut. An empty list stores null.
        this.paid = paid;
        StringBuilder builder = new StringBuilder();
        for (WPayer payer : this.paid) {
            builder.append(payer.getPayer()).append(":").append(payer.getTime()).append(",");
        }
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET paid = ? WHERE name = ?");
            statement.setString(1, builder.length() == 0 ? null : builder.substring(0, builder.toString().length() - 1));
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            // A NullPointerException ends the method silently. It also skips the database layer
            // save below.
            if (ex instanceof NullPointerException) return;
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
    }

    @Override
    public void setBanned(List<UUID> banned) {
        this.banned = banned;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET banned = ? WHERE name = ?");
            // An empty list stores null, and otherwise the UUIDs are joined by a comma and a
            // space. A null list throws and is caught by the catch below, after the field has
            // already been assigned.
            statement.setString(1, this.banned.isEmpty() ? null : this.banned.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
    }

    @Override
    public void setWhitelisted(List<UUID> whitelisted) {
        this.whitelisted = whitelisted;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET whitelisted = ? WHERE name = ?");
            // Stored the same way as banned, with null for an empty list. This setter also
            // refreshes map markers, unlike setBanned.
            statement.setString(1, this.whitelisted.isEmpty() ? null : this.whitelisted.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this));
    }

    @Override
    public void setWhitelistEnabled(boolean whitelistEnabled) {
        this.whitelistEnabled = whitelistEnabled;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET whitelist_enabled = ? WHERE name = ?");
            // Stored as a real boolean, which the constructor reads back with getBoolean.
            statement.setBoolean(1, this.whitelistEnabled);
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
    }

    @Override
    public boolean setSponsorWarp(String username, long time) {
        if (PlayerWarpsImpl.getInstance().getSponsorWarp(username) != null) return false;
        int cooldown = ConfigUtils.getConfig().getInt("settings.sponsor.sponsor-cooldown");
        WPlayer player = this.getWarpPlayer();
        if (username == null && cooldown != -1 &&
                (player != null && (EconomyHook.permission == null || !EconomyHook.permission.has((String)null, player.getName(), "pw.cooldown.sponsor")))) {
            // Starts the owner's cooldown only when clearing: a cooldown is configured, the owner
            // exists and lacks pw.cooldown.sponsor, or no permission hook is present. A cooldown
            // of 60 seconds sets now plus 60000 ms. This runs before any later check can return
            // false.
            player.setSponsorCooldown((new Date()).getTime() + (cooldown * 1000L), true);
        }
        // The old sponsor is kept so a failed update can restore it. It is also used when handing
        // the slot on after a clear.
        WSponsor previous = this.sponsor;
        try {
            if (PlayerWarpsImpl.connectionRef.get() == null) return false;
            Connection connection = this.plugin.getConnection();
            if (PlayerWarpsImpl.mysqlEnabled.get()) {
                ResultSet rs = connection.prepareStatement("SELECT sponsor FROM playerwarps_warps WHERE sponsor IS NOT NULL").executeQuery();
                // With a null username the scan loop never runs. Otherwise each sponsored row's
                // first comma field is compared to the username.
                while (rs.next() && username != null) {
                    String sponsor = rs.getString("sponsor");
                    if (sponsor != null && sponsor.split(",")[0].equals(username)) {
                        rs.getStatement().close();
                        return false; // already sponsoring another warp
                    }
                }
                rs.getStatement().close();
            }
            final long systemTime = System.currentTimeMillis();
            // The sponsor text has the form username,time,systemTime, matching what the
            // constructor passes to SponsorWarpImpl.
            this.sponsor = username == null ? null : new SponsorWarpImpl(username + "," + time + "," + systemTime, this);
            PreparedStatement statement = connection.prepareStatement("UPDATE playerwarps_warps SET sponsor = ? WHERE name = ?");
            statement.setString(1, this.sponsor == null ? null : this.sponsor.getID() + "," + this.sponsor.getTime() + "," + systemTime);
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The field goes back to the old sponsor so memory stays in step with the table, which
            // this failed update did not change.
            this.sponsor = previous;
            return false;
        }
        // Clearing hands the sponsor slot on through assignAutomatic once this warp no longer
        // holds it.
        if (username == null && previous != null) {
            ((SponsorWarpImpl) previous).assignAutomatic();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        // True is returned once the update above has run.
        return true;
    }

    @Override
    public void setWarpLocked(boolean locked) {
        this.locked = locked;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET locked = ? WHERE name = ?");
            // Stores "true" or null, because the constructor treats any non-null value as locked.
            statement.setString(1, !this.locked ? null : "true");
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this));
    }

    @Override
    public void setWarpPassword(String password) {
        this.password = password;
        try {
            PreparedStatement statement = this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET password = ? WHERE name = ?");
            statement.setString(1, this.password);
            statement.setString(2, this.name);
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this, false);
        }
    }

    @Override
    public void purge() {
        try {
            if (this.uuid == null || EconomyHook.permission.playerHas((String) null, getWarpPlayer().getName(), "pw.admin.nopurge")) {
                return;
            }
        } catch (Throwable ignored) { }
        // A config section exempts the warp if it lists the owner's UUID, any of its categories by
        // case-insensitive name, or its world.
        Predicate<ConfigurationSection> predicate = s -> {
            if (s.getStringList("restricted-players").contains(this.uuid.toString())) return false;
            if (s.getStringList("restricted-categories").stream()
                    .anyMatch(c -> this.categories.stream().anyMatch(i -> i.getName().equalsIgnoreCase(c)))) return false;
            return !s.getStringList("restricted-worlds").contains(this.location.getWorld());
        };
        if (ConfigUtils.getConfig().getBoolean("settings.remove.purge.enabled")) {
            // The purge limit in days comes from the categories, with settings.remove.purge.time
            // as the default.
            int purge = CategoryImpl.getMinPurgeTime(this.categories, ConfigUtils.getConfig().getInt("settings.remove.purge.time"));
            MessageSender.log("Checking if player hasn't logged on for more than " + purge + " days");
            if (predicate.test(ConfigUtils.getConfig().getConfigurationSection("settings.remove.purge"))) {
                Date lastLogged = new Date(this.getWarpPlayer().getLastPlayed());
                MessageSender.log("Last logged: " + lastLogged);
                // Counts calendar days between the last login and today in the system time zone,
                // not whole 24-hour periods.
                long daysBetween = ChronoUnit.DAYS.between(lastLogged.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
                MessageSender.log("Last logged in " + daysBetween + " days ago");
                // The age must be strictly greater. With a purge time of 30, an owner last seen 30
                // days ago is kept and one seen 31 days ago is purged.
                if (daysBetween > purge) {
                    // Each command runs with no player, after the %warp_display% and %warp%
                    // placeholders are filled in.
                    ConfigUtils.getConfig().getStringList("settings.remove.purge.commands").forEach(s -> MessageSender.runCommand(null, s, str -> str
                            .replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName())));
                }
            }
        }
        if (ConfigUtils.getConfig().getBoolean("settings.remove.remove-days.enabled")) {
            // A warp with no known creation date is skipped. This ends the method, which is safe
            // because this check comes last.
            if (this.date <= 0) return;
            Date created = new Date(this.date);
            // The limit comes from the categories, with settings.remove.remove-days.time as the
            // default.
            long purge = CategoryImpl.getMinRemoveDaysTime(this.categories, ConfigUtils.getConfig().getInt("settings.remove.remove-days.time"));
            MessageSender.log("Checking if warp is older than " + purge + " days");
            if (!predicate.test(ConfigUtils.getConfig().getConfigurationSection("settings.remove.remove-days"))) return;
            long daysBetween = ChronoUnit.DAYS.between(created.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
            MessageSender.log("Created " + daysBetween + " days ago");
            // Uses the same strict rule as the purge check. A warp created exactly on the limit
            // day is kept.
            if (daysBetween <= purge) return;
            ConfigUtils.getConfig().getStringList("settings.remove.remove-days.commands").forEach(s -> MessageSender.runCommand(null, s, str -> str
                    .replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName())));
        }
    }

    @Override
    public void removeWarp(boolean event, CommandSender sender) {
        Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
            PlayerWarpRemoveEvent playerWarpRemoveEvent = null;
            if (!event) {
                playerWarpRemoveEvent = new PlayerWarpRemoveEvent(this, sender);
                Bukkit.getPluginManager().callEvent(playerWarpRemoveEvent);
                if (playerWarpRemoveEvent.isCancelled()) return;
            }
            Location location = this.location.getLocation();
            if (this.type == WarpType.SIGN && location != null) {
                Block block = location.getBlock();
                if (block.getState() instanceof Sign) {
                    Sign sign = (Sign) block.getState();
                    // Lines beyond the size of removeSignLines keep their current text.
                    for (int i = 0; i < SignSettings.removeSignLines.size(); i++) {
                        sign.setLine(i, SignSettings.removeSignLines.get(i).replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName()));
                    }
                    sign.update();
                }
            }
            // The sponsor slot is passed on before the warp leaves the plugin's list.
            if (this.sponsor != null) {
                ((SponsorWarpImpl) this.sponsor).assignAutomatic();
            }
            // The warp leaves memory before the async delete runs, so lookups stop finding it at
            // once.
            this.plugin.warps.remove(this);
            // Placeholders are parsed for the sender first, then the warp placeholders are filled
            // in. A Player sender runs the commands as that player, and others pass null.
            ConfigUtils.getConfig().getStringList("settings.remove.commands").forEach(s -> MessageSender.runCommand(sender instanceof Player ? (Player) sender : null, new PlaceholderBuilder().parse(sender, s),
                    str -> str.replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName())));
            Bukkit.getScheduler().runTaskAsynchronously(this.plugin.getPlugin(), () -> {
                MessageSender.log("Successfully removed a warp named " + this.name);
                try {
                    Connection connection = this.plugin.getConnection();
                    // The warp row is deleted by name and its ratings by id.
                    PreparedStatement statement = connection.prepareStatement("DELETE FROM playerwarps_warps WHERE name = ?");
                    statement.setString(1, this.name);
                    statement.executeUpdate();
                    PreparedStatement delete = connection.prepareStatement("DELETE FROM playerwarps_rates WHERE warp_id = ?");
                    delete.setLong(1, this.id);
                    delete.executeUpdate();
                    // Visited lists are cleaned only when the visited-warps menu can be opened.
                    // Favourite lists below are always cleaned.
                    if (this.plugin.getGuiHandler().getMenu(VisitedWarpsMenu.class).isOpenable()) {
                        for (WPlayer warpPlayer : this.plugin.getWarpPlayers()) {
                            List<Warp> playerWarps = warpPlayer.getVisitedWarps();
                            if (!playerWarps.contains(this)) continue;
                            playerWarps.remove(this);
                        }
                    }
                    for (WPlayer warpPlayer : this.plugin.getWarpPlayers()) {
                        List<Warp> playerWarps = warpPlayer.getFavouriteWarps();
                        if (!playerWarps.contains(this)) continue;
                        playerWarps.remove(this);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
                    // The database layer save gets true here, where the setters pass false.
                    this.plugin.getDatabase().saveWarp(this, true);
                }
            });
            // Runs right after the async task is scheduled and does not wait for the delete to
            // finish.
            this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.removeMarker(this));
            if (playerWarpRemoveEvent != null) {
                // Only a remove event fired by this method is posted. When event was true, nothing
                // was created to post.
                playerWarpRemoveEvent.postEvent();
            }
        });
    }

    /**
     * True removes one favourite and false adds one. The counter has no floor and can go below
     * zero.
     */
    public void updateFavoriteCount(boolean remove) {
        if (remove) {
            this.favoriteCount--;
        } else this.favoriteCount++;
    }

    @Override
    public int compareTo(@Nonnull Warp warp) {
        // Order is decided by MessageSender.compareWarps, called with null as its third argument.
        return MessageSender.compareWarps(this, warp, null);
    }

}
