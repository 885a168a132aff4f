/*
 * Represents one stored warp: the constructor loads a single playerwarps_warps row by id into
 * fields and then builds the rate, icon, rent and visit helpers from that warp. Nearly every
 * setter follows the same sequence: change the field, write that one column with an UPDATE, ask
 * the sync handler to resync when caching is on and its pendingWarps is non-empty, and for the
 * visible fields refresh map markers when mapEnabled. Most UPDATEs match the row by the current
 * name, so the name field must stay equal to the stored name. purge and removeWarp run configured
 * commands and delete rows, with main-thread work scheduled through the Bukkit scheduler.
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
import com.obsavex.playerwarps.placeholder.WarpPlaceholders;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.database.SettingsHolder;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.data.WarpPayer;
import com.obsavex.playerwarps.integration.VaultHook;
import com.obsavex.playerwarps.sign.SetSignListener;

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
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Every instance shares the singleton WarpManager for its connection, category lookup, sync
 * handler, player list and expansion registry.
 */
public class PlayerWarp extends Warp {

    /**
     * Primary key of the row; the constructor, setWarpDate, setWarpName and the rating deletion
     * match by it, while the other updates match by name.
     */
    private final long warpId;
    private String name;
    private UUID ownerUuid;
    private String description;
    private WLocation location;
    private WRate rate;
    private WCategory category;
    private WIcon icon;
    private WRent rent;
    private WVisit visit;

    /**
     * Stays -1 when no date was loaded; purge treats any value of 0 or below as "no creation date"
     * and skips the age rule.
     */
    private long date = -1;
    private WarpType type;
    /**
     * A null cost means the warp has no fixed price, so getTeleportPrice falls back to category,
     * config and rank prices.
     */
    private Double cost;
    /**
     * Short-lived cache of the last computed rank price, valid only for teleportPricePlayer and
     * cleared by a task three seconds after it was computed.
     */
    private Double teleportPrice;
    private WPlayer teleportPricePlayer;
    /**
     * Filled from the database only when pay-once is enabled in config; otherwise it stays an
     * empty list.
     */
    private List<WPayer> paid = new ArrayList<>();
    private List<UUID> banned;
    private List<UUID> whitelisted;
    private boolean locked;
    private String password;
    private WSponsor sponsor;
    /**
     * Held in memory only; setRandomSort writes nothing to the database.
     */
    private long randomSort;

    /**
     * Read from the row only when the cache is enabled; getWarpServer substitutes a language
     * string while it is null.
     */
    public String server;
    private final WarpManager manager = WarpManager.getInstance();
    private final SettingsHolder dataHandler = manager.getSettingsHolder();

    /**
     * If no row matches the id, or the query throws before the location is read, location stays
     * null and the constructor returns before the helpers are built, so their getters return null.
     */
    public PlayerWarp(long id) {
        // The default category is set first and is replaced only when the row's category name
        // resolves to a known category.
        this.category = manager.getDefaultCategory();
        this.warpId = id;
        // The date column can hold either text in this pattern or epoch milliseconds; the fallback
        // at the parse step covers the numeric case.
        SimpleDateFormat timestamp = new SimpleDateFormat("dd/MM/yyy HH:mm:ss");
        try (PreparedStatement statement = manager.getConnection().prepareStatement("SELECT * FROM playerwarps_warps WHERE id = ?")) {
            statement.setLong(1, this.warpId);
            ResultSet resultSet = statement.executeQuery();
            // Each pass overwrites the fields, so if several rows matched, the last row's values
            // would remain.
            while (resultSet.next()) {
                this.name = resultSet.getString("name");
                this.ownerUuid = resultSet.getString("uuid") == null ? null : UUID.fromString(resultSet.getString("uuid"));
                this.description = resultSet.getString("description");
                WCategory category = manager.getWarpCategory(resultSet.getString("category"));
                if (category != null) this.category = category;
                this.location = new BukkitWarpLocation(this, resultSet.getString("world"), resultSet.getDouble("x"), resultSet.getDouble("y"), resultSet.getDouble("z"), resultSet.getFloat("yaw"), resultSet.getFloat("pitch"));
                // A successful text parse goes through setWarpDate, which also writes the
                // millisecond value back, so later loads of the same row take the getLong branch.
                try { this.setWarpDate(timestamp.parse(resultSet.getString("date")).getTime()); } catch (Throwable ex) { this.date = resultSet.getLong("date"); }
                // An unknown type name throws from valueOf; the outer catch swallows it after
                // location is already set, so the fields read after it keep their defaults while
                // the helpers are still built.
                this.type = WarpType.valueOf(resultSet.getString("type"));
                // Any non-null value counts as locked; setWarpLocked writes either "true" or null,
                // which matches this test.
                this.locked = resultSet.getString("locked") != null;
                this.password = resultSet.getString("password");
                if (WarpManager.cacheEnabled.get()) this.server = resultSet.getString("server");
                String costStr = resultSet.getString("cost");
                this.cost = costStr == null ? null : Double.parseDouble(costStr);
                // The column holds comma-separated payer entries, written by setPaid as payer:time
                // pairs.
                if (ConfigUtils.getConfig().getBoolean("settings.teleport.economy.pay-once") && resultSet.getString("paid") != null) Arrays.stream(resultSet.getString("paid").split(",")).forEach(str -> this.paid.add(new WarpPayer(str, this)));
                // Both lists are stored by setBanned and setWhitelisted as UUID strings joined
                // with ", "; a value that is not a UUID makes fromString throw, and the outer
                // catch ends the load.
                this.banned = MessageUtils.toList(resultSet.getString("banned")).stream().map(UUID::fromString).collect(Collectors.toList());
                this.whitelisted = MessageUtils.toList(resultSet.getString("whitelisted")).stream().map(UUID::fromString).collect(Collectors.toList());
                // The stored text has the form id,time,start, which is what setSponsorWarp writes.
                this.sponsor = resultSet.getString("sponsor") == null ? null : new WarpSponsor(resultSet.getString("sponsor"), this);
                this.randomSort = resultSet.getLong("random_sort");
            }
        } catch (Exception e) { e.printStackTrace(); }

        // With no location loaded, the warp is left partly built and the helpers below are never
        // created.
        if (this.location == null) return;
        this.rate = new DatabaseWarpRate(this);
        this.icon = new DatabaseWarpIcon(this);
        this.rent = new WarpRent(this);
        this.visit = new WarpVisit(this);

        this.location.setLocationSafe();
    }

    @Override
    public long getID() {
        return this.warpId;
    }

    @Override
    public String getWarpName() {
        return this.name;
    }

    @Override
    public UUID getUUID() {
        return this.ownerUuid;
    }

    @Override
    public WPlayer getWarpPlayer() {
        return this.ownerUuid == null ? null : this.manager.getWarpPlayer(this.ownerUuid);
    }

    @Override
    public boolean isWarpOwner(CommandSender player, String permission) {
        // Senders with the permission always pass. Without it, the owner UUID must be non-null,
        // and the first clause keeps equals from running on a null UUID. After that a non-player
        // sender such as the console passes, and a player passes only when their UUID equals the
        // owner's. Example: an owned warp with a player lacking the permission gives true only for
        // the owner.
        return (this.ownerUuid != null || player.hasPermission(permission)) && (player.hasPermission(permission) || !(player instanceof Player) || this.ownerUuid.equals(((Player) player).getUniqueId()));
    }

    @Override
    public WLocation getWarpLocation() {
        return this.location;
    }

    @Override
    public String getWarpDescription(boolean defaultOutput) {
        // Returns the coloured language placeholder only when no description is stored and the
        // caller asks for a default; otherwise it may return null.
        if (this.description == null && defaultOutput) return ColorUtils.color(ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.desc-no-desc-gui"));
        return this.description;
    }

    @Override
    public WCategory getWarpCategory() {
        return this.category;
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
    public WSponsor getSponsorWarp() {
        return this.sponsor;
    }

    @Override
    public String getWarpServer() {
        if (this.server == null) return ConfigUtils.getString(ConfigUtils.getLang(), "n/a.no-server");
        return this.server;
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
    public void setRandomSort(long randomSort) {
        this.randomSort = randomSort;
    }

    @Override
    public void setWarpDate(long date) {
        // Matched by id, so this works even before the name is known, as during construction.
        this.date = date;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET date = ? WHERE id = ?");
            statement.setLong(1, date);
            statement.setLong(2, this.warpId);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The resync is skipped unless caching is enabled and the sync handler's pendingWarps is
        // non-empty; the same guard follows each persisting setter.
        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }
    }

    @Override
    public void setWarpName(String name) {
        // The field is updated before the UPDATE runs, so later setters that match rows by name
        // use the new name, which this id-keyed update has just stored.
        this.name = name;
        Location loc = this.location.getLocation();
        // Sign block state is read and changed inside a task on the server's main thread; a null
        // location or a non-sign warp skips the sign entirely.
        if (this.type == WarpType.SIGN && loc != null) Bukkit.getScheduler().runTask(this.manager.getPlugin(), () -> {
            if (!(loc.getBlock().getState() instanceof Sign)) return;
            Sign sign = (Sign) loc.getBlock().getState();
            String lineToUse = (String) SetSignListener.finishedSignLines.stream().filter(e -> e.contains("%warp%")).findFirst().orElse(null);
            // With no %warp% line in the template, the sign keeps its old text.
            if (lineToUse == null) return;
            sign.setLine(SetSignListener.finishedSignLines.indexOf(lineToUse), SetSignListener.finishedSignLines.get(SetSignListener.finishedSignLines.indexOf(lineToUse)).replace("%warp%", name));
            sign.update();
        });
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET name = ? WHERE id = ?");
            statement.setString(1, this.name);
            statement.setLong(2, this.warpId);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }

        if (!this.manager.mapEnabled) return;
        // Map markers are refreshed only while the map addon is enabled.
        this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, (expansion) -> expansion.updateMarker(this));
    }

    @Override
    public void setWarpPlayer(WPlayer player) {
        // A null player clears ownership, stored as SQL NULL.
        this.ownerUuid = player == null ? null : player.getUUID();
        try {
            // Matched by the current name, so it relies on the name field equalling the stored row
            // name.
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET uuid = ? WHERE name = ?");
            statement.setString(1, this.ownerUuid == null ? null : String.valueOf(this.ownerUuid));
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }

        if (!this.manager.mapEnabled) return;
        this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, (expansion) -> expansion.updateMarker(this));
    }

    @Override
    public void setWarpDescription(String description) {
        this.description = description;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET description = ? WHERE name = ?");
            statement.setString(1, description);
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }

        if (!this.manager.mapEnabled) return;
        this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, (expansion) -> expansion.updateMarker(this));
    }

    @Override
    public void setWarpCategory(WCategory category) {
        // The event is fired before anything changes; if a listener cancels it, both the field and
        // the database keep the old category.
        WarpCategoryUpdateEvent event = new WarpCategoryUpdateEvent(category, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        this.category = category;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET category = ? WHERE name = ?");
            statement.setString(1, category.getName());
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }

        if (!this.manager.mapEnabled) return;
        this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, (expansion) -> expansion.updateMarker(this));
    }

    @Override
    public double getTeleportPrice(WPlayer player) {
        // A fixed per-warp cost takes precedence over everything and is never cached.
        if (this.cost != null) return this.cost;
        // A cache hit needs the very same WPlayer reference (==) and a price not yet cleared by
        // the three-second task.
        if (this.teleportPrice != null && player == this.teleportPricePlayer) return this.teleportPrice;
        this.teleportPrice = null;
        this.teleportPricePlayer = player;
        // A category price of -1 means "unset", so the global teleport-price from config is used
        // as the base.
        double price = this.category.getTeleportPrice() != -1 ? this.category.getTeleportPrice() : ConfigUtils.getConfig().getDouble("settings.teleport.economy.teleport-price");
        // Only with Vault economy, permissions and group support does a rank price apply. The
        // first configured group the player is in wins; with no match the base price is cached
        // instead. Any exception leaves the cache empty.
        if (VaultHook.hasEconomy() && VaultHook.hasPermission() && VaultHook.permission.hasGroupSupport()) {
            try {
                this.teleportPrice = ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.teleport-ranks-price").getKeys(false).stream().filter(e -> VaultHook.permission.playerInGroup((String) null, player.getName(), e)).findFirst().map(e -> ConfigUtils.getConfig().getDouble("settings.teleport.economy.teleport-ranks-price." + e)).orElse(price);
            } catch (Throwable ignored) {}
        }
        // Each miss schedules a clear after 3 × 20 = 60 ticks, which is three seconds at 20 ticks
        // per second; a hit schedules nothing.
        Bukkit.getScheduler().runTaskLater(manager.getPlugin(), () -> {
            this.teleportPrice = null;
        }, 3 * 20L);
        // Example: category price -1, config base 100, and the player in a configured group priced
        // 50 gives 50, and the same player gets 50 from the cache within three seconds. Without
        // the Vault rank branch, the cache stays null and 100 is returned.
        return this.teleportPrice == null ? price : this.teleportPrice;
    }

    @Override
    public void setWarpCost(Double cost) {
        // Stored as text, or SQL NULL when the cost is removed; the constructor parses it back
        // with parseDouble.
        this.cost = cost;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET cost = ? WHERE name = ?");
            statement.setString(1, this.cost == null ? null : String.valueOf(this.cost));
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }

        if (!this.manager.mapEnabled) return;
        this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, (expansion) -> expansion.updateMarker(this));
    }

    @Override
    public void setPaid(List<WPayer> paid) {
        // The given list is stored as is, so later changes the caller makes to it also show
        // through getPaid.
        this.paid = paid;
        StringBuilder builder = new StringBuilder();
        // Each payer is appended as payer:time followed by a comma, and the trailing comma is cut
        // before saving. Example: two payers a@1 and b@2 give "a:1,b:2", while an empty list is
        // saved as NULL.
        for (WPayer warpPayer : this.paid) builder.append(warpPayer.getPayer()).append(":").append(warpPayer.getTime()).append(",");
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET paid = ? WHERE name = ?");
            statement.setString(1, builder.length() == 0 ? null : builder.substring(0, builder.toString().length() - 1));
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }
    }

    @Override
    public void setBanned(List<UUID> banned) {
        this.banned = banned;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET banned = ? WHERE name = ?");
            // UUIDs are joined with ", ", and an empty list is saved as NULL rather than an empty
            // string.
            statement.setString(1, this.banned.isEmpty() ? null : this.banned.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }
    }

    @Override
    public void setWhitelisted(List<UUID> whitelisted) {
        this.whitelisted = whitelisted;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET whitelisted = ? WHERE name = ?");
            // Uses the same serialisation as the banned list.
            statement.setString(1, this.whitelisted.isEmpty() ? null : this.whitelisted.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }
    }

    @Override
    public boolean setSponsorWarp(String string, long time) {
        // The cooldown is in seconds, and -1 disables it.
        int cooldown = ConfigUtils.getConfig().getInt("settings.sponsor.sponsor-cooldown");

        WPlayer player = this.getWarpPlayer();
        // Applies only when the sponsorship is being cleared, the warp has an owner, and there is
        // either no Vault permission provider or the owner lacks pw.cooldown.sponsor. The cooldown
        // end is now plus cooldown × 1000 ms, so 3600 gives now + 3,600,000.
        if (string == null && cooldown != -1 && player != null && (VaultHook.permission == null || !VaultHook.permission.has((String) null, player.getName(), "pw.cooldown.sponsor"))) player.setSponsorCooldown(((new Date().getTime()) + (cooldown * 1000L)), true);
        // Clearing cancels the current sponsor object before the stored value is nulled below.
        if (string == null) ((WarpSponsor) this.sponsor).cancel();

        try {
            Connection connection = this.manager.getConnection();

            // With caching on, this refuses a new sponsor id already present in any row's sponsor
            // value, including this warp's own, by returning false before anything changes;
            // clearing skips the scan at once.
            if (WarpManager.cacheEnabled.get()) {
                PreparedStatement selectAll = connection.prepareStatement("SELECT sponsor FROM playerwarps_warps WHERE sponsor IS NOT NULL");
                ResultSet resultSet = selectAll.executeQuery();
                while (resultSet.next()) {
                    if (string == null) break;
                    String sponsor = resultSet.getString("sponsor");
                    if (sponsor != null && sponsor.split(",")[0].equals(string)) return false;
                }
            }

            // The start time is captured once so the in-memory sponsor and the stored text carry
            // the same value.
            long a = System.currentTimeMillis();
            this.sponsor = string == null ? null : new WarpSponsor(string + "," + time + "," + a, this);
            PreparedStatement statement = connection.prepareStatement("UPDATE playerwarps_warps SET sponsor = ? WHERE name = ?");
            // Written as id,time,start, the format the constructor parses back.
            statement.setString(1, this.sponsor == null ? null : this.sponsor.getID() + "," + this.sponsor.getTime() + "," + a);
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }
        // Every path that gets past the duplicate check returns true, including one where the
        // UPDATE threw and only printed its stack trace.
        return true;
    }

    @Override
    public void setWarpLocked(boolean locked) {
        this.locked = locked;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET locked = ? WHERE name = ?");
            // An unlocked warp stores NULL, because the constructor treats any non-null value as
            // locked.
            statement.setString(1, !this.locked ? null : "true");
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }

        if (!this.manager.mapEnabled) return;
        this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, (expansion) -> expansion.updateMarker(this));
    }

    @Override
    public void setWarpPassword(String password) {
        this.password = password;
        try {
            PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_warps SET password = ? WHERE name = ?");
            statement.setString(1, this.password);
            statement.setString(2, this.name);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) {
            this.manager.getSyncHandler().syncWarp(this, false);
        }
    }

    @Override
    public void purge() {
        try {
            // Ownerless warps and owners holding pw.admin.nopurge are exempt; any Throwable raised
            // by this check is ignored and the checks below continue.
            if (this.ownerUuid == null || VaultHook.permission.playerHas((String) null, this.getWarpPlayer().getName(), "pw.admin.nopurge")) return;
        } catch (Throwable ignored) {}
        // The two rules run in order, but each early return exits the whole method, so an
        // exemption or a "not yet" result under the inactivity rule also skips the age rule.
        if (ConfigUtils.getConfig().getBoolean("settings.remove.purge.enabled")) {
            int days = ConfigUtils.getConfig().getInt("settings.remove.purge.time");
            MessageUtils.log("Checking if player hasn't logged on for more than " + days + " days");
            // Restricted players are matched by UUID string, restricted categories by name and
            // restricted worlds by world name.
            if (ConfigUtils.getConfig().getStringList("settings.remove.purge.restricted-players").contains(this.ownerUuid.toString())) return;
            if (this.category != null && ConfigUtils.getConfig().getStringList("settings.remove.purge.restricted-categories").contains(this.category.getName()))
                return;
            if (this.location.getWorld() != null && ConfigUtils.getConfig().getStringList("settings.remove.purge.restricted-worlds").contains(this.location.getWorld())) return;

            Date lastPlayed = new Date(this.getWarpPlayer().getLastPlayed());
            MessageUtils.log("Last logged: " + lastPlayed);
            // Counts whole calendar days in the system time zone. Example: time 30 with a last
            // login 40 days ago gives 40 > 30 and runs the commands, while exactly 30 days
            // returns.
            long daysLeft = ChronoUnit.DAYS.between(lastPlayed.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
            MessageUtils.log("Last logged in " + daysLeft + " days ago");
            if (daysLeft <= days) return;

            // Commands run with no player, and %warp% is replaced by the warp name.
            ConfigUtils.getConfig().getStringList("settings.remove.purge.commands").forEach(s -> MessageUtils.executeCommand((Player)null, s.replace("%warp%", this.name)));
        }

        if (ConfigUtils.getConfig().getBoolean("settings.remove.remove-days.enabled")) {
            // Warps with no recorded date (the default -1 or 0) are never removed by age.
            if (this.date <= 0) return;
            Date warpDate = new Date(this.date);
            long days = ConfigUtils.getConfig().getInt("settings.remove.remove-days.time");
            MessageUtils.log("Checking if warp is older than " + days + " days");

            if (ConfigUtils.getConfig().getStringList("settings.remove.remove-days.restricted-players").contains(this.ownerUuid.toString())) return;
            if (this.category != null && ConfigUtils.getConfig().getStringList("settings.remove.remove-days.restricted-categories").contains(this.category.getName()))
                return;
            if (this.location.getWorld() != null && ConfigUtils.getConfig().getStringList("settings.remove.remove-days.restricted-worlds").contains(this.location.getWorld())) return;

            // Measured from the creation date with the same calendar-day rule: only more than the
            // configured days triggers the commands.
            long daysLeft = ChronoUnit.DAYS.between(warpDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
            MessageUtils.log("Created " + daysLeft + " days ago");
            if (daysLeft <= days) return;

            ConfigUtils.getConfig().getStringList("settings.remove.remove-days.commands").forEach(s -> MessageUtils.executeCommand((Player)null, s.replace("%warp%", this.name)));
        }
    }

    @Override
    public void removeWarp(boolean isSilent, CommandSender sender) {
        // The entire removal is scheduled on the main thread, so the event, sign edit and command
        // dispatch all run there.
        Bukkit.getScheduler().runTask(this.manager.getPlugin(), () -> {
            PlayerWarpRemoveEvent warpRemoveEvent = null;
            // A silent removal fires no event, so it cannot be cancelled and postEvent is never
            // called.
            if (!isSilent) {
                warpRemoveEvent = new PlayerWarpRemoveEvent(this, sender);
                Bukkit.getPluginManager().callEvent(warpRemoveEvent);
                if (warpRemoveEvent.isCancelled()) return;
            }

            Location loc = this.location.getLocation();
            if (this.type == WarpType.SIGN && loc != null) {
                Block block = loc.getBlock();
                if (block.getState() instanceof Sign) {
                    Sign sign = ((Sign) block.getState());
                    // The sign is reset from the signLines template, with %warp% filled with the
                    // current name.
                    for (int i = 0; i < SetSignListener.signLines.size(); i++)
                        sign.setLine(i, SetSignListener.signLines.get(i).replace("%warp%", this.name));
                    sign.update();
                }
            }

            if (this.sponsor != null) ((WarpSponsor) this.sponsor).cancel();
            // The warp leaves the manager's in-memory list before the asynchronous database delete
            // runs.
            this.manager.warps.remove(this);
            // Commands run as the sender when it is a player, otherwise with no player, after
            // %warp% and the sender placeholders are replaced.
            ConfigUtils.getConfig().getStringList("settings.remove.commands").forEach(command -> MessageUtils.executeCommand(sender instanceof Player ? (Player) sender : null, new WarpPlaceholders().replace(sender, command.replace("%warp%", this.name))));

            // Database cleanup runs off the main thread: the warp row is deleted by name, then its
            // ratings by id.
            Bukkit.getScheduler().runTaskAsynchronously(this.manager.getPlugin(), () -> {
                MessageUtils.log("Successfully removed a warp named " + this.name);
                try {
                    Connection connection = this.manager.getConnection();
                    PreparedStatement statement = connection.prepareStatement("DELETE FROM playerwarps_warps WHERE name = ?");
                    statement.setString(1, this.name);
                    statement.executeUpdate();

                    PreparedStatement rateRemoval = connection.prepareStatement("DELETE FROM playerwarps_rates WHERE warp_id = ?");
                    rateRemoval.setLong(1, this.warpId);
                    rateRemoval.executeUpdate();

                    // Visited-warp lists are pruned only when the visit feature is enabled, while
                    // favourites are always pruned.
                    if (this.dataHandler.getVisitSettings().isEnabled())
                        for (WPlayer warpPlayer : this.manager.getWarpPlayers()) {
                            List<Warp> warps = warpPlayer.getVisitedWarps();
                            if (!warps.contains(this)) continue;
                            warps.remove(this);
                        }
                    for (WPlayer warpPlayer : this.manager.getWarpPlayers()) {
                        List<Warp> warps = warpPlayer.getFavouriteWarps();
                        if (!warps.contains(this)) continue;
                        warps.remove(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The true flag is passed only here, on removal; every setter passes false.
                if (WarpManager.cacheEnabled.get() && !this.manager.getSyncHandler().pendingWarps.isEmpty()) this.manager.getSyncHandler().syncWarp(this, true);
            });

            this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, (expansion) -> expansion.removeMarker(this));
            // postEvent is called once the asynchronous deletion has been scheduled, not after it
            // finishes.
            if (warpRemoveEvent != null) warpRemoveEvent.postEvent();
        });
    }

    @Override
    public int compareTo(@Nonnull Warp o) {
        // Ordering is delegated to MessageUtils.compareWarps, with null passed as its third
        // argument.
        return MessageUtils.compareWarps(this, o, null);
    }
}
